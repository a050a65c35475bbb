package eventreporting

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.analytics.EventManager
import app.startinfo.AppLaunchFacts
import app.startinfo.AppStartInfoReader
import com.lantarix.pivideoplayer.helpers.AppExecutors
import java.util.concurrent.CancellationException
import launchstate.LaunchStore
import network.NetworkUtils
import pi.logger.LogHelper
import app.wrapper.RateUsConfig as RemoteConfigHelper

/**
 * Reports app-start events; work runs in order on the analytics executor.
 */
object EventReporter {

    fun post(block: () -> Unit) {
        EventManager.launch { block() }
    }

    /** Logs "app_launch" with the launch facts, the OS start record and the background-start count. */
    fun logAppLaunch(launchInfo: AppLaunchFacts) {
        // Read and reset the bg-start counter.
        val bgStartsSinceFgStart = with(LaunchStore.preferences) {
            if (this == null) 0
            else {
                val count = getInt("bg_starts_since_fg", 0).coerceAtLeast(0)
                // The counter is read and then reset with a synchronous commit. A negative
                // stored value counts as 0. With no preferences, 0 is used and nothing is
                // written.
                edit().putInt("bg_starts_since_fg", 0).commit()
                count
            }
        }

        if (RemoteConfigHelper.getBoolean("app_launch_event_disabled")) return
        val context = AppExecutors.getAppContext()

        // On Android 15+ the start info is looked up a limited number of times and cached once found.
        val sysStartId = if (Build.VERSION.SDK_INT < 35) {
            AppStartInfoReader.unavailableRecord
        } else {
            AppStartInfoReader.cachedRecord ?: run {
                // The attempt count is raised before calling lookup, so a null result or a
                // failure also uses up one of the 3 tries. After that, unknownRecord is
                // returned without any lookup. Only a non-null result is cached.
                if (AppStartInfoReader.readCount >= 3) AppStartInfoReader.unknownRecord
                else {
                    AppStartInfoReader.readCount++
                    try {
                        val info = AppStartInfoReader.readLaunchRecord(context)
                        if (info != null) {
                            AppStartInfoReader.cachedRecord = info
                            info
                        } else {
                            AppStartInfoReader.unknownRecord
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        LogHelper.logWarningWithException(e, AppStartInfoReader.logTag, "processRecordTokens() :: lookup failed")
                        AppStartInfoReader.unknownRecord
                    }
                }
            }
        }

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
            // Large counts are capped, so a stored 73 is logged as "50".
            put("bg_starts_since_fg", bgStartsSinceFgStart.coerceIn(0, 50).toString())
        }.toMutableMap()

        // If the service lookup or cast fails, the is_internet_available key is left out
        // instead of failing the event. With no active network, "false" is logged.
        runCatching {
            val cm = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }.getOrNull()?.let { loggedArgs["is_internet_available"] = it.toString() }
        loggedArgs["is_internet_validated"] = NetworkUtils.isInternetValidated(context)

        // The same map goes to both sinks, including the keys added after buildMap.
        EventManager.logEvent("app_launch", loggedArgs)
        EventManager.trackEvent("app_launch", loggedArgs)
    }
}
