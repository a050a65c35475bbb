/*
 * A zero-argument callable whose invoke picks one job by the integer kind and casts target to the
 * type that job needs, returning a value or Unit. Kind 7 reads and resets a stored
 * background-start counter. It then builds an app_launch event map and sends it twice. On API 35
 * and above it also draws on ProcessStartResolver, whose cachedRecord and readCount persist across
 * calls. The other kinds forward a referral map, cancel a signal, test a Job, report a Throwable,
 * turn a remote config value into a bounded interval, or test a player view's bottom bar. Any
 * other kind throws IllegalArgumentException.
 */
package app.sync.tasks

import app.analytics.EventManager as AnalyticsLogger
import app.analytics.EventManager as EventTracker
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.CancellationSignal
import android.util.Log
import android.view.View
import androidx.media3.ui.PlayerControlView
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import launchstate.LaunchStore as LaunchPreferences
import pi.logger.LogHelper as LogUtils
import network.NetworkUtils
import com.lantarix.pivideoplayer.helpers.ExceptionLogger as ErrorReporter
import app.wrapper.RateUsConfig as RemoteConfigHelper
import app.startinfo.AppLaunchFacts as LaunchInfo
import app.startinfo.AppStartInfoReader as ProcessStartResolver

@Suppress("UNCHECKED_CAST")
class SwitchTask(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Lambda<Any?>(0), () -> Any? {


    /**
     * Each cast on target is unchecked until use, so a target of the wrong type for its kind ends
     * in ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
    // kinds 0-6: Compose internals, moved to SwitchTaskSdkInternals.kt
    7 -> {
            // Read and reset the bg-start counter.
            val bgStartsSinceFgStart = with(LaunchPreferences.preferences) {
                // With no preferences store the count is 0 and nothing is reset.
                if (this == null) 0
                else {
                    // A negative stored count is read as 0.
                    val count = getInt("bg_starts_since_fg", 0).coerceAtLeast(0)
                    // commit writes synchronously, and the reset runs before the remote config
                    // check below, so the counter is cleared even when the event is disabled.
                    edit().putInt("bg_starts_since_fg", 0).commit()
                    count
                }
            }

            if (!RemoteConfigHelper.getBoolean("app_launch_event_disabled")) {
                val context = AppExecutors.getAppContext()

                // On Android 15+ the start info is looked up a limited number of times and cached once found.
                val sysStartId = if (Build.VERSION.SDK_INT < 35) {
                    // Below API 35 no lookup is made and readCount is left alone.
                    ProcessStartResolver.unavailableRecord
                } else {
                    // Once a record is cached, later calls reuse it without touching readCount.
                    ProcessStartResolver.cachedRecord ?: run {
                        // The attempt count is raised before calling lookup, so a null result or a
                        // failure also uses up one of the 3 tries. After that, unknownRecord is
                        // returned without any lookup. Only a non-null result is cached.
                        if (ProcessStartResolver.readCount >= 3) ProcessStartResolver.unknownRecord
                        else {
                            ProcessStartResolver.readCount++
                            try {
                                val info = ProcessStartResolver.readLaunchRecord(context)
                                if (info != null) {
                                    ProcessStartResolver.cachedRecord = info
                                    info
                                } else {
                                    ProcessStartResolver.unknownRecord
                                }
                            } catch (e: CancellationException) {
                                // Cancellation propagates instead of being turned into
                                // unknownRecord, though the try was already counted.
                                throw e
                            } catch (e: Throwable) {
                                LogUtils.logWarningWithException(e, ProcessStartResolver.logTag, "processRecordTokens() :: lookup failed")
                                ProcessStartResolver.unknownRecord
                            }
                        }
                    }
                }

                val launchInfo = target as LaunchInfo
                // Bounds in the age buckets are exclusive upper limits: 4_500 ms gives "2-5s",
                // exactly 600_000 gives "10-60m", and a negative age falls into "<2s". The map is
                // made mutable so the connectivity keys can be added after it is built.
                val loggedArgs = buildMap {
                    put("launch_type", launchInfo.launchType)
                    put("process_age", launchInfo.processAgeMs.let { ageMs ->
                        when {
                            ageMs == null -> "unknown"
                            ageMs < 2_000 -> "<2s"
                            ageMs < 5_000 -> "2-5s"
                            ageMs < 15_000 -> "5-15s"
                            ageMs < 60_000 -> "15-60s"
                            ageMs < 600_000 -> "1-10m"
                            ageMs < 3_600_000 -> "10-60m"
                            ageMs < 21_600_000 -> "1-6h"
                            else -> ">6h"
                        }
                    })
                    put("entry", launchInfo.entry)
                    put("foreground_index", launchInfo.foregroundIndex.toString())
                    put("process_start_reason", sysStartId.reason)
                    put("sys_start_component", sysStartId.component)
                    // The count is capped for reporting, so 73 is sent as "50".
                    put("bg_starts_since_fg",
                        bgStartsSinceFgStart.coerceIn(0, 50).toString())
                }.toMutableMap()

                // If the service lookup or cast throws, is_internet_available is left out rather
                // than set. With no active network the value is "false".
                runCatching {
                    val cm = context.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    @Suppress("DEPRECATION")
                    cm.activeNetworkInfo?.isConnected == true
                }.getOrNull()?.let { loggedArgs["is_internet_available"] = it.toString() }
                // Unlike the previous key, this one is set on every event.
                loggedArgs["is_internet_validated"] =
                    NetworkUtils.isInternetValidated(context)

                // Both aliases name the same EventManager, so one map goes through its logEvent
                // and then its trackEvent.
                AnalyticsLogger.logEvent("app_launch", loggedArgs)
                EventTracker.trackEvent("app_launch", loggedArgs)
            }
            Unit
        }
    8 -> {
            // Only the Map itself is cast; key and value types are not checked.
            AnalyticsLogger.trackEvent("install_referral", target as Map<String, String>)
            Unit
        }
    // kinds 9-10: DataStore / Compose snapshot internals, moved to SwitchTaskSdkInternals.kt
    11 -> {
            (target as CancellationSignal).cancel()
            // The cancel call's outcome is not returned; the caller gets Unit.
            Unit
        }
    // False only while the job is active. It is true once the job has completed or been cancelled,
    // and also for a lazy job that has not started.
    12 -> !(target as Job).isActive
    // kinds 13-16: Compose focus / lifecycle internals, moved to SwitchTaskSdkInternals.kt
    17 -> {
            // The local log happens whatever the privacy preference.
            Log.e(ExceptionLogger.TAG, "logException() ::", target as Throwable)
            // The flush is queued on the executor, so it may run after recordException below.
            AppExecutors.executor.execute(ExceptionLogger::flush)
            // Crash reports are only sent while the privacy preference allows it.
            if (android.support.v4.media.session.PrefsHolder.store.preferences.getBoolean("privacy_pref", true)) {
                LogUtils.recordException(target)
            }
            Unit
        }
    18 -> {
            val remoteSec = target as FirebaseRemoteConfigValue
            val requestedSec: Long? = try {
                // A static source (0: no value) yields 0, which is then clamped up to 3_600 and reported.
                if (remoteSec.source == 0) {
                    0L
                } else {
                    // Trimming drops every character at or below a space, so " 7200\n" parses as
                    // 7200.
                    val value = (if (remoteSec.source == 0) "" else remoteSec.asString()).trim { it <= ' ' }
                    try {
                        // A signed value such as "-5" parses and is later raised to 3_600.
                        java.lang.Long.valueOf(value)
                    } catch (e: NumberFormatException) {
                        throw IllegalArgumentException("[Value: $value] cannot be converted to a long.", e)
                    }
                }
            } catch (e: IllegalArgumentException) {
                // A non-numeric value makes this kind return null, with no clamping or report.
                LogUtils.logWarningWithException(e, RemoteConfigHelper.TAG, "readRemoteSec() :: non-numeric value, ignoring")
                null
            }
            // Values are bounded to 3_600 through 172_800 seconds. 7_200 passes silently, while
            // 200_000 becomes 172_800 and is both logged and reported.
            requestedSec?.let { sec ->
                val clampedSec = sec.coerceIn(3_600L, 172_800L)
                if (clampedSec != sec) {
                    LogUtils.logInfo(RemoteConfigHelper.TAG, "readRemoteSec() :: out-of-range value " +
                            "$sec sec clamped to $clampedSec sec")
                    ErrorReporter.report(IllegalStateException(
                        "rc_fetch_interval_sec out of range: $sec sec, clamped to $clampedSec sec"))
                }
                clampedSec
            }
        }
    // kinds 19-26: Compose / Room / DataStore internals, moved to SwitchTaskSdkInternals.kt
    // kind 27 and the last branch: another version's tooltip and player-view lambdas, moved to SwitchTaskSdkInternals.kt
    // When the bottom bar view is not found, the comparison yields false.
    28 -> with(target as PlayerControlView) { findViewById<View>(androidx.media3.ui.R.id.exo_bottom_bar) }?.visibility == View.VISIBLE
    else -> throw IllegalArgumentException("SwitchTask kind $kind is not an app kind here (SwitchTaskSdkInternals.kt)")
}
}
