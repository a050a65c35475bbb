/*
 * Wraps several player activity operations as one no-argument function whose body is chosen by an
 * integer code, so one class can serve different callbacks. Codes 0 to 4 call the activity or read
 * a stored preference. Any other code starts the playback service, connects a short-lived
 * controller, ends the picture-in-picture analytics session and switches the activity to
 * background playback.
 */
package app.listeners

import analytics.PipAnalytics
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.media4.ToastUtils
import pip.PipExitReason
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Lambda actions of the player. The [actionId] selects the body.
 */
class PlayerActionLambda(
    val activity: PlayerActivity,
    private val actionId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The branch value is the result, so its type depends on the code: code 1 gives the
        // controller, which may be null, and code 2 gives a Boolean.
        return when (actionId) {
            DISABLE_BACKGROUND -> activity.disableBackgroundPlayback()

            RETURN_CONTROLLER -> activity.playerController

            // Reads the default shared-preferences file named after the package; a key that was
            // never written counts as true.
            KEEP_PLAYING -> activity.getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.keep_playing_pause), true)

            TOGGLE_PLAY_PAUSE -> activity.togglePlayPause()

            PLAY_NEXT -> activity.playNext()

            // Hands playback over to the playback service when leaving picture-in-picture
            else -> {
                try {
                    val applicationContext = activity.applicationContext
                    val intent = Intent(activity.applicationContext, AppPlaybackService::class.java)
                    intent.action = "com.lantarix.library.service.action.BOOTSTRAP_PLAYBACK"
                    ContextCompat.startForegroundService(applicationContext, intent)
                } catch (t: Throwable) {
                    // Starting the foreground service can be refused; report it and stay in the activity
                    LogHelper.logErrorWithException(t, PlayerActivity.TAG, "PiP→bg startForegroundService refused")
                    LogHelper.recordException(t)
                    ToastUtils.showToast(R.string.play_back_error_5, activity)
                    // Returning here skips the controller connection, the analytics call and the
                    // switch to background playback.
                    return Unit
                }
                // Connect a controller to the playback service
                val applicationContext = activity.applicationContext
                val componentName = ComponentName(applicationContext, AppPlaybackService::class.java)
                val sessionToken = SessionToken(applicationContext, componentName)
                val controllerFuture = MediaController.Builder(applicationContext, sessionToken).buildAsync()
                // The controller only has to connect, which makes the session's service manage its
                // notification; it is released once connected.
                controllerFuture.addListener(
                    { MediaController.releaseFuture(controllerFuture) },
                    ContextCompat.getMainExecutor(applicationContext)
                )
                // Reached only when the service start did not throw; the keep-playing flag is set
                // before background playback is enabled with the pip_window source.
                PipAnalytics.endSession(PipExitReason.SWITCHED_TO_BG)
                activity.keepPlayingOnPause = true
                activity.enableBackgroundPlayback("pip_window")
                Unit
            }
        }
    }

    /**
     * Codes not listed here, such as 5, fall to the else branch.
     */
    companion object {
        private const val DISABLE_BACKGROUND = 0
        private const val RETURN_CONTROLLER = 1
        private const val KEEP_PLAYING = 2
        private const val TOGGLE_PLAY_PAUSE = 3
        private const val PLAY_NEXT = 4
    }
}
