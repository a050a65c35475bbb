package anchors

import androidx.media3.ui.PlayerControlView
import com.lantarix.library.ui.PiVideoPlayerView

/**
 * True while the player's controls are hidden: kind 28 reads [view] as the control view itself,
 * any other kind as the player view that holds it.
 */
class ViewCondition(val view: Any, val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        28 -> !(view as PlayerControlView).isVisible
        else -> (view as PiVideoPlayerView).controlView?.isVisible != true
    }
}
