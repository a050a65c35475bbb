package app.player.gesture

import android.content.DialogInterface
import app.view.AppConstants
import com.lantarix.library.ui.PiVideoPlayerView

/** Resumes playback and restores the controller timeout when a dialog is cancelled. */
class ControlsDismissListener(
    val playerView: PiVideoPlayerView,
) : DialogInterface.OnCancelListener {

    /**
     * When the view has no controlView, playback still resumes but the timeout reset is skipped.
     */
    override fun onCancel(dialog: DialogInterface) {
        if (!AppConstants.isVisible) {
            val videoPlayer = playerView.videoPlayer
                ?: throw UninitializedPropertyAccessException("lateinit property videoPlayer has not been initialized")
            videoPlayer.play()
            val controlView = playerView.controlView
            controlView?.g()
        }
        val controlView = playerView.controlView ?: return
        controlView.setShowTimeoutMs(5000)
    }
}
