package app.player.gesture

import android.view.View
import state.PlayerGlobals
import com.lantarix.library.ui.PiVideoPlayerView

/**
 * Posted work on the player view: kind 0 updates playback and marks the loaded external subtitle
 * selected, kind 1 clears the seek and volume gesture overlays, any other kind hides the
 * fullscreen button.
 */
class PlayerViewRunnable(
    val playerView: PiVideoPlayerView,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                playerView.updatePlayback(true)
                PlayerGlobals.externalSubtitleSelected = true
            }
            1 -> {
                val rewindHint = playerView.rewindHint
                rewindHint?.visibility = View.GONE
                val forwardHint = playerView.forwardHint
                forwardHint?.visibility = View.GONE
                val lockButton = playerView.lockButton
                lockButton?.visibility = View.GONE
                val rewindAnimation = playerView.rewindAnimation
                rewindAnimation.stop()
                val forwardAnimation = playerView.forwardAnimation
                forwardAnimation.stop()
                val touchArea = playerView.touchArea
                if (touchArea != null) {
                    val context = playerView.hostContext
                    touchArea.setBackgroundColor(context.getColor(2131099947))
                }
                // Pending gesture amounts return to 0 so the next gesture starts from nothing.
                playerView.pendingSeekMs = 0
                playerView.pendingVolume = 0
            }
            else -> {
                playerView.fullscreenButton.visibility = View.GONE
            }
        }
    }
}
