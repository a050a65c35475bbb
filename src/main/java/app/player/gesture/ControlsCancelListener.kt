package app.player.gesture

import android.content.DialogInterface
import androidx.media3.ui.PlayerControlView
import state.PlayerGlobals
import com.lantarix.library.ui.PiVideoPlayerView

/** Resumes playback and restores the controller timeout when a dialog is cancelled. */
class ControlsCancelListener(
    val playerView: PiVideoPlayerView,
    val controls: PlayerControlView,
    val kind: Int,
) : DialogInterface.OnCancelListener {

    /**
     * Both kinds run the same steps. Playback resumes only when PlayerGlobals.pausedByUser is false,
     * and throws if no player exists then; the 5000 ms timeout is reset in every case.
     */
    override fun onCancel(dialog: DialogInterface) {
        val controlView = controls
        when (kind) {
            0 -> {
                if (!PlayerGlobals.pausedByUser) {
                    val videoPlayer = playerView.videoPlayer
                    videoPlayer.play()
                    controlView.hide()
                }
                controlView.setShowTimeoutMs(5000)
            }
            else -> {
                if (!PlayerGlobals.pausedByUser) {
                    val videoPlayer = playerView.videoPlayer
                    videoPlayer.play()
                    controlView.hide()
                }
                controlView.setShowTimeoutMs(5000)
            }
        }
    }
}
