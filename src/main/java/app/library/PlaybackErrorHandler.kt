/*
 * Runs one of four error-path actions chosen by kind: 0 builds a playback object from the
 * application, 1 closes the player of the registered activity, 2 shows a short audio-focus error
 * toast, and any other kind ends the media session and asks the playback service to stop. Kind 1
 * falls back to that last path through a new handler of kind 3 when no activity is registered.
 */
package app.library

import android.content.Intent
import android.widget.Toast
import app.events.PipEndEvent
import pi.logger.LogHelper
import app.playback.util.MediaHelper
import app.media4.PermissionsHelper
import app.playback.PlaybackFactory
import app.session.EndReason
import app.state.ObservableState
import app.state.PlaybackServiceState
import app.common.AppUtils
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.VideoApplication
import com.lantarix.pivideoplayer.service.AppPlaybackService

class PlaybackErrorHandler(
    private val application: VideoApplication,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val appCtx = application
        return when (kind) {
            0 -> PlaybackFactory.create(appCtx)

            // Closes the registered player, or stops the playback service when there is none.
            1 -> {
                // Built up front but invoked only on the branch with no registered activity.
                val nextPlaybackHandler = PlaybackErrorHandler(appCtx, 3)
                val holder = PermissionsHelper.activityRef?.get()
                if (holder != null) {
                    val activity = holder.activity
                    activity.dismissed = true
                    // Ends the pip session with an error reason only when one is present.
                    AppUtils.pipSession?.let { AppUtils.endPipSession(PipEndEvent.ERROR) }
                    MediaHelper.endSessionIfActive(EndReason.ERROR)
                    ObservableState.set(false)
                    activity.backgroundPlaybackActive = false
                    activity.closePlayer()
                } else {
                    nextPlaybackHandler()
                }
                Unit
            }

            2 -> {
                val toast = Toast.makeText(appCtx, R.string.oops_audio_focus_error, Toast.LENGTH_SHORT)
                toast.show()
                Unit
            }

            // Ends the session and asks the playback service to stop.
            else -> {
                val applicationContext = appCtx.applicationContext
                MediaHelper.endSessionIfActive(EndReason.ERROR)
                // startService can throw, for example when the app may not start services from the
                // background; the failure is logged and the service state is set to false instead.
                try {
                    applicationContext
                        .startService(Intent(applicationContext, AppPlaybackService::class.java).setAction("com.lantarix.library.service.action.STOP_PLAYBACK"))
                } catch (t: Throwable) {
                    LogHelper.logWarningWithException(t, PermissionsHelper.TAG, "startService(STOP) rejected")
                    PlaybackServiceState.update(false)
                }
                Unit
            }
        }
    }
}
