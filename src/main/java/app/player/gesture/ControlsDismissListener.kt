/*
 * On cancel, resumes playback and hides the controller unless PlayerGlobals.pausedByUser is set,
 * then sets the controller timeout to 5000 ms. A null controlView skips the hide, and the early
 * return at the end skips the timeout.
 */
package app.player.gesture

import android.content.DialogInterface
import state.PlayerGlobals
import com.lantarix.library.ui.PiVideoPlayerView

/** Resumes playback and restores the controller timeout when a dialog is cancelled. */
class ControlsDismissListener(
    val playerView: PiVideoPlayerView,
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        if (!PlayerGlobals.pausedByUser) {
            val videoPlayer = playerView.videoPlayer
            videoPlayer.play()
            val controlView = playerView.controlView
            controlView?.hide()
        }
        val controlView = playerView.controlView ?: return
        controlView.setShowTimeoutMs(5000)
    }
}
