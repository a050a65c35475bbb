package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * Touch listener of the player view's touch area. While the screen is locked only taps that bring
 * up the unlock button get through; otherwise the gestures (double taps, taps, drags) do. When the
 * finger lifts, the drag in progress ends: its kind and start point are forgotten and its
 * brightness, volume and seek overlays are hidden.
 */
class ViewTouchListener(
    val playerView: PiVideoPlayerView,
    val kind: Int,
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (playerView.playerReady) {
            playerView.seekDetector.onTouchEvent(event)
        } else {
            playerView.tapDetector.onTouchEvent(event)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            if (playerView.message != "") {
                val listener = playerView.playerGestureListener
                if (listener != null) {
                    val activity = listener as PlayerActivity
                    activity.hideBrightnessLayout()
                    activity.hideVolumeLayout()
                }
                playerView.messageView.visibility = View.GONE
            }
            playerView.message = ""
            playerView.pipEnabled = false
            playerView.seekStartPosition = 0
            playerView.touchStartX = 0
            playerView.lastSeekStep = 0
            playerView.lastBrightnessStep = 0
            playerView.lastVolumeStep = 0
        }
        return true
    }
}
