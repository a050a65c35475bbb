/*
 * Steps the activity's playback speed by a quarter in a direction fixed at construction. On each
 * accepted click it gives haptic feedback on the anchor view, rewrites the label, applies the new
 * speed to the player and records an analytics event.
 */
package app.listeners

import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.TextView
import app.analytics.EventManager
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * One click listener shared by the speed-increase / speed-decrease controls of the player.
 * If stepping would leave the 0.25x–4x range, the click is ignored. Tracks the matching
 * `speed_increase` / `speed_decrease` event.
 */
class SpeedClickListener(
    private val activity: PlayerActivity,
    private val anchorView: TextView,
    private val speedText: TextView,
    private val speedDirection: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any direction other than 0 is treated as a decrease.
        if (speedDirection == SPEED_INCREASE) {
            // The bound is checked before the speed changes, so a click at 4.0 does nothing. From
            // 3.75 the speed reaches exactly 4.0, because quarters are exact in binary floating
            // point.
            if (activity.playbackSpeed + SPEED_STEP > MAX_SPEED) return
            anchorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            activity.playbackSpeed += SPEED_STEP
            // Whole speeds drop the fraction: 2.0 shows as 2x, while 1.25 shows as 1.25x.
            speedText.text = if (activity.playbackSpeed % 1 == 0f) "${activity.playbackSpeed.toInt()}x"
            else "${activity.playbackSpeed}x"
            activity.applyPlaybackSpeed()
            EventManager.trackPlayerAction("speed_increase")
        } else {
            if (activity.playbackSpeed - SPEED_STEP < MIN_SPEED) return
            anchorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            activity.playbackSpeed -= SPEED_STEP
            speedText.text = if (activity.playbackSpeed % 1 == 0f) "${activity.playbackSpeed.toInt()}x"
            else "${activity.playbackSpeed}x"
            activity.applyPlaybackSpeed()
            EventManager.trackPlayerAction("speed_decrease")
        }
    }

    companion object {
        private const val SPEED_INCREASE = 0
        private const val MIN_SPEED = 0.25f
        private const val MAX_SPEED = 4.0f
        private const val SPEED_STEP = 0.25f
    }
}
