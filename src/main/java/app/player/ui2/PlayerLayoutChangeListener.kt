/*
 * One listener serves three layout targets, chosen by kind. Kind 0 moves the control view's popup
 * when the view's size changes. Kind 1 switches the player layout between compact and full mode
 * from the measured space. Any other kind re-posts the update-nudge popup when the view moves
 * vertically. target is cast per kind, so a mismatched pair throws ClassCastException at the first
 * layout change.
 */
package app.player.ui2

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.media3.ui.PlayerControlView
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

class PlayerLayoutChangeListener(
    val target: Any,
    val kind: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        when (kind) {
            0 -> {
                val controlView = target as PlayerControlView
                // Only a change of size counts here; a view that moves without resizing leaves the
                // popup where it is.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    val popupWindow: PopupWindow = controlView.r
                    if (popupWindow.isShowing) {
                        controlView.v()
                        // Example: a control view 1080 wide, a popup 400 wide and a margin of 16
                        // give x = 664, with y = -height - 16 from the anchor's bottom-left. The
                        // popup's right edge then sits 16 inside the view, and -1 keeps its
                        // current size.
                        val xOffset = controlView.width - popupWindow.width
                        val margin = controlView.s
                        popupWindow.update(view, xOffset - margin, -popupWindow.height - margin, -1, -1)
                    }
                }
            }
            1 -> {
                val state = target as PlayerLayoutState
                val containerView = state.containerView
                // The available space is the container's size minus its own padding.
                val availableWidth =
                    containerView.width - containerView.paddingLeft - containerView.paddingRight
                val availableHeight =
                    containerView.height - containerView.paddingBottom - containerView.paddingTop

                // Space the center controls need, without their own padding.
                val centerControls = state.centerControls
                val centerHorizontalPadding =
                    if (centerControls != null) centerControls.paddingLeft + centerControls.paddingRight else 0
                // The center controls' padding is subtracted from their margin-inclusive size, so
                // only their content space is compared.
                val centerWidth = PlayerLayoutState.widthWithMargins(centerControls) - centerHorizontalPadding
                var centerHeightWithMargins = 0
                if (centerControls != null) {
                    centerHeightWithMargins = centerControls.height
                    val layoutParams = centerControls.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        centerHeightWithMargins += layoutParams.topMargin + layoutParams.bottomMargin
                    }
                }
                val centerVerticalPadding =
                    if (centerControls != null) centerControls.paddingTop + centerControls.paddingBottom else 0
                val centerHeight = centerHeightWithMargins - centerVerticalPadding

                // Example: center controls 300 wide and side views 200 and 150 wide give a minimum
                // width of 350.
                val minimumWidth = Math.max(
                    centerWidth,
                    PlayerLayoutState.widthWithMargins(state.leadingView) +
                        PlayerLayoutState.widthWithMargins(state.trailingView)
                )

                val bottomBar = state.bottomBar
                var bottomBarHeight = 0
                if (bottomBar != null) {
                    bottomBarHeight = bottomBar.height
                    val layoutParams = bottomBar.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        bottomBarHeight += layoutParams.topMargin + layoutParams.bottomMargin
                    }
                }

                // Full mode needs strictly more width than the minimum and more height than two
                // bottom bars plus the center. Example: height 400, bottom bar 120 and center 180
                // need more than 420, so the layout goes compact.
                val useCompactMode =
                    !(availableWidth > minimumWidth && availableHeight > bottomBarHeight * 2 + centerHeight)
                // Only a change of mode posts update 1, so repeated layout passes with the same
                // result post nothing.
                if (state.isCompactMode != useCompactMode) {
                    state.isCompactMode = useCompactMode
                    view.post(LayoutUpdateRunnable(state, 1))
                }
                val widthChanged = right - left != oldRight - oldLeft
                // In full mode, every width change posts update 2, even when the mode stays the
                // same.
                if (!state.isCompactMode && widthChanged) {
                    view.post(LayoutUpdateRunnable(state, 2))
                }
            }
            else -> {
                val manager = target as UpdateNudgeManager
                // Only vertical movement counts; a horizontal shift alone does not touch the
                // popup.
                if (top != oldTop || bottom != oldBottom) {
                    val nudgePopup = manager.nudgePopup
                    if (nudgePopup != null && nudgePopup.isShowing()) {
                        // The work is posted, so it runs after the current layout pass and not
                        // inside this callback.
                        view.post(net.pubnative.lite.sdk.network.c_2(manager, 7))
                    }
                }
            }
        }
    }
}
