package app.listeners

import android.widget.PopupWindow
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * Restores the controller auto-hide timeout and drops the popup reference once the popup
 * closes.
 */
class ControlsDismissListener(
    private val activity: PlayerActivity,
    private val timeoutMs: Int
) : PopupWindow.OnDismissListener {

    /**
     * The timeout is reset to the value given at construction on every dismissal, whatever it was
     * changed to while the popup was open.
     */
    override fun onDismiss() {
        activity.binding.playerView.setControllerShowTimeoutMs(timeoutMs)
        activity.popupWindow = null
    }
}
