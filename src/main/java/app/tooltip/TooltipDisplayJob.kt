/*
 * Shows a discovery tooltip for one controller after a two-second wait, if no earlier controller
 * in its group could show one. The controller's dismissCallback acts as a shared slot: the job
 * runs only while its state is OPEN and sets it to CLAIMED, with pendingShow recording this
 * controller, before building anything. While the balloon is up, the player's controller timeout
 * is saved, set to zero and the controller hidden. If the anchor is missing, posting fails or
 * anything throws, the job restores the timeout, clears the balloon and releases the slot, so the
 * group can show a tooltip again.
 */
package app.tooltip

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

class TooltipDisplayJob(private val tooltipController: DiscoveryTooltipController) {

    suspend fun run() {
        delay(2000L)
        val ctrl = tooltipController
        val ctx = ctrl.activity
        // Both tests are needed: this controller must be able to show a tooltip, and no other
        // controller may hold the slot.
        if (ctrl.canShowTooltip() && ctrl.dismissCallback.state == SlotState.OPEN) {
            val groupCtrls = ctrl.dismissCallback.controllers
            val idx = groupCtrls.indexOf(ctrl)
            var isHigherPriorityActive = false
            // List order is priority. If this controller sits at index 2 and the one at index 0
            // can show a tooltip, this one yields. If indexOf returns -1, the range 0..<-1 is
            // empty, so nothing is checked.
            for (i in 0..<idx) {
                if (groupCtrls[i].canShowTooltip()) {
                    isHigherPriorityActive = true
                    break
                }
            }

            if (!isHigherPriorityActive) {
                val callback = ctrl.dismissCallback
                // The slot is claimed before any view work, so other jobs that check it see
                // CLAIMED and stand down.
                callback.state = SlotState.CLAIMED
                callback.pendingShow = ctrl

                val anchor = ctrl.anchorView.findViewById<View?>(ctrl.anchorViewId)
                if (anchor == null) {
                    // Without this release the slot would stay CLAIMED and block every later
                    // tooltip in the group.
                    callback.releaseTooltip(ctrl)
                } else {
                    val pv = ctrl.playerView
                    val origTimeout = pv.controllerShowTimeoutMs
                    // The saved value is what restoreControllerTimeout puts back, both on failure
                    // and presumably after dismissal.
                    ctrl.savedControllerTimeoutMs = origTimeout
                    pv.setControllerShowTimeoutMs(0)
                    pv.hideController()

                    try {
                        // Tooltip text, then 8dp and 4dp insets
                        val builder = Balloon.Builder(ctx)
                        builder.text = ctx.getString(ctrl.hideDelayMs)
                        // Converts dp to pixels with the system display metrics. At density 2.0,
                        // 8dp gives 16 px and 4dp gives 8 px.
                        builder.paddingLeft = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.paddingRight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.paddingTop = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.paddingBottom = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()

                        // The arrow points up when the balloon sits below the anchor and down when
                        // it sits above, which matches the show calls further on.
                        builder.arrowOrientation = if (ctrl.isTooltipEnabled) ArrowOrientation.TOP else ArrowOrientation.BOTTOM
                        builder.arrowPositionRules = ArrowPositionRules.ALIGN_ANCHOR
                        builder.balloonAnimation = BalloonAnimation.FADE
                        // The balloon closes on its own after 8000 ms unless a touch or click
                        // dismisses it first.
                        builder.autoDismissDuration = 8000L
                        builder.dismissWhenTouchOutside = true
                        builder.dismissWhenClicked = true
                        builder.backgroundColor = ctx.getColor(app.R.color.yt_blue_200)

                        // Every dismissal path goes through onBalloonDismissed, the controller's
                        // single cleanup point.
                        builder.setOnBalloonDismissListener { ctrl.onBalloonDismissed() }

                        val balloon = builder.build()
                        ctrl.balloon = balloon
                        // Shown below the anchor when enabled, above it otherwise
                        if (ctrl.isTooltipEnabled) {
                            // Posting defers showing to the anchor's message queue, so it runs on
                            // the UI thread after any pending layout.
                            anchor.post { balloon.showAlignBottom(anchor) }
                        } else {
                            anchor.post { balloon.showAlignTop(anchor) }
                        }

                        // View.post returns false when the runnable cannot be queued. In that case
                        // onShown never runs, so the claim is undone here.
                        if (!pv.post { ctrl.onShown() }) {
                            ctrl.restoreControllerTimeout()
                            ctrl.balloon = null
                            callback.releaseTooltip(ctrl)
                        }

                    } catch (t: Throwable) {
                        // Any throwable is logged and the same unwinding runs as for a failed
                        // post, so the slot is never left claimed.
                        ExceptionLogger.logException(t)
                        ctrl.restoreControllerTimeout()
                        ctrl.balloon = null
                        callback.releaseTooltip(ctrl)
                    }
                }
            }
        }
    }

}
