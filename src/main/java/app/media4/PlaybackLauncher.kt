package app.media4

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.library.LibraryRegistry
import app.media.tracks.VideoMetaData
import app.media2.DispatchTask
import app.playback.util.MediaHelper
import app.session.SessionEndReason
import app.playback.BackgroundPlaybackState
import app.state.BackgroundPlayGuard
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import app.video.ui.VideoPlayerHelpers
import app.wrapper.RateUsConfig
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import pi.logger.LogHelper
import java.util.ArrayList

/**
 * Decides how a tapped video is played: through the background playback
 * service or in the in-app player.
 */
object PlaybackLauncher {

    val TAG = LogHelper.toLogTag("PlaybackLauncher")
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val lazyTask = VideoPlayerHelpers.createUnsafeLazy(SharedResourceFactory.PROBE_SETUP)
    /** Once tripped, taps no longer run the availability probe. */
    val tapGate = LibraryRegistry.newScanJob("Tap gate")

    /**
     * Start playback of the item at [position]. When [checkAvailability] is
     * set, an absolute path is probed first while the tap gate is open.
     */
    fun startPlayback(
        context: Context,
        metaDataList: ArrayList<VideoMetaData>,
        position: Int = 0,
        checkAvailability: Boolean = true,
    ) {
        val list = metaDataList
        // An empty list returns without starting playback or showing any message.
        if (list.isEmpty()) return

        // An out-of-range position gives null here, which skips the probe and goes straight to
        // startBackgroundPlayback.
        val metaData = metaDataList.getOrNull(position)
        val path = metaData?.path
        // The probe is skipped once the tap gate has tripped or the remote
        // switch disables availability checks.
        val checkOnTap = !tapGate.tripped.get() &&
            !RateUsConfig.getBoolean("media_availability_checks_disabled")
        // Only absolute file paths starting with "/" are probed; any other path form goes straight
        // to playback.
        if (metaData == null || path == null || !checkAvailability || !checkOnTap || !path.startsWith("/")) {
            // No availability check: start playback directly.
            startBackgroundPlayback(context, list, position)
            return
        }

        val loader = LoadState(path, context, metaData, position, metaDataList)
        // The gate is read again here, so if it trips after the first read, this tap still falls
        // back to direct playback.
        val hasError = if (!tapGate.tripped.get()) {
            try {
                loader.invoke()
                false
            } catch (e: Throwable) {
                // Any Throwable from the probe is reported to tapGate and the tap falls back to
                // direct playback. When the probe succeeds, this method starts nothing further
                // itself.
                tapGate.trip(e)
                true
            }
        } else {
            true
        }
        if (hasError) {
            startBackgroundPlayback(context, metaDataList, position)
            return
        }
    }

    /**
     * Start the item at [position] through the background playback service
     * when background play is enabled, otherwise open the in-app player.
     */
    fun startBackgroundPlayback(
        context: Context,
        metaDataList: ArrayList<VideoMetaData>,
        position: Int,
    ) {
        when (isBackgroundPlayEnabled(context)) {
            true -> {
                val appContext = context.applicationContext
                // The trimmed list may be shorter than metaDataList, so every lookup below uses
                // tapPosition rather than position.
                val (list, tapPosition) = VideoUtils.trimQueueAround(metaDataList, position)
                // Verify the item at the (possibly trimmed) position is playable
                // before handing it to the service.
                val metaData = list.getOrNull(tapPosition)
                if (metaData == null || metaData.path.isNullOrBlank()) {
                    Toast.makeText(
                        context,
                        R.string.media2_unsupported_content_uri_message,
                        Toast.LENGTH_SHORT,
                    ).show()
                    LogHelper.logWarning(
                        TAG,
                        "startBackgroundPlayback :: item at position=$tapPosition is unplayable " +
                            "(listSize=${list.size})",
                    )
                    return
                }
                // End the current session before bootstrapping the background service.
                MediaHelper.endSessionIfActive(SessionEndReason.USER_STOPPED)
                try {
                    // Starting a foreground service can throw, for example when the platform
                    // refuses a start from the background.
                    ContextCompat.startForegroundService(
                        appContext,
                        Intent(appContext, AppPlaybackService::class.java).apply {
                            action = "com.lantarix.library.service.action.BOOTSTRAP_PLAYBACK"
                        },
                    )
                } catch (t: Throwable) {
                    LogHelper.logError(TAG, "startForegroundService failed", t)
                    ExceptionLogger.report(t)
                    // Service-start failed -> open the in-app player as a last
                    // resort so the user still gets to watch the video.
                    context.startActivity(
                        VideoPlayerHelpers.createPlayerIntent(context, metaDataList, position),
                    )
                    return
                }
                // Set only after the start call returned without throwing.
                BackgroundPlaybackState.active.setValue(true)
                val bgComponent = SessionToken(
                    appContext,
                    ComponentName(appContext, AppPlaybackService::class.java),
                )
                // buildAsync returns a future. DispatchTask runs when it completes and gets both
                // the trimmed queue and the original list and position.
                val bgQueue = MediaController.Builder(appContext, bgComponent).buildAsync()
                bgQueue.addListener(
                    DispatchTask(
                        bgQueue,
                        metaData,
                        ArrayList(list),
                        tapPosition,
                        appContext,
                        metaDataList,
                        position,
                    ),
                    ContextCompat.getMainExecutor(appContext),
                )
            }

            else -> {
                // Play in-app player
                context.startActivity(
                    VideoPlayerHelpers.createPlayerIntent(
                        context,
                        metaDataList,
                        position,
                    ),
                )
            }
        }
    }

    /**
     * Whether background play should be used: the persisted preference is on
     * and [BackgroundPlayGuard.blocked] is not set. Read live on every tap.
     */
    fun isBackgroundPlayEnabled(context: Context): Boolean {
        // A missing key counts as off, and a null blocked value counts as not blocked.
        return context
            .getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .getBoolean(context.getString(R.string.pref_key_background_play), false) &&
            BackgroundPlayGuard.blocked.value != true
    }

}
