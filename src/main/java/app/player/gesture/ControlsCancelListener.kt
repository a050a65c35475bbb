package app.player.gesture

import android.content.DialogInterface
import androidx.media3.ui.PlayerControlView
import app.view.AppConstants
import com.lantarix.library.ui.PiVideoPlayerView

/** Resumes playback and restores the controller timeout when a dialog is cancelled. */
class ControlsCancelListener(
    val playerView: PiVideoPlayerView,
    val controls: PlayerControlView,
    val kind: Int,
) : DialogInterface.OnCancelListener {

    /**
     * Both kinds run the same steps. Playback resumes only when AppConstants.isVisible is false,
     * and throws if no player exists then; the 5000 ms timeout is reset in every case.
     */
    override fun onCancel(dialog: DialogInterface) {
        val controlView = controls
        when (kind) {
            0 -> {
                if (!AppConstants.isVisible) {
                    val videoPlayer = playerView.videoPlayer
                        ?: throw UninitializedPropertyAccessException("lateinit property videoPlayer has not been initialized")
                    videoPlayer.play()
                    controlView.g()
                }
                controlView.setShowTimeoutMs(5000)
            }
            else -> {
                if (!AppConstants.isVisible) {
                    val videoPlayer = playerView.videoPlayer
                        ?: throw UninitializedPropertyAccessException("lateinit property videoPlayer has not been initialized")
                    videoPlayer.play()
                    controlView.g()
                }
                controlView.setShowTimeoutMs(5000)
            }
        }
    }
}
