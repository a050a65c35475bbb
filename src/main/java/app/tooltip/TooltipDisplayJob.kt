package app.tooltip

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import app.sync.tasks.SwitchTask
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import com.skydoves.balloon.Balloon
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Shows one discovery tooltip after a delay. It does so only if the slot is OPEN and no earlier
 * controller in the group can show a tooltip.
 */
class TooltipDisplayJob(private val tooltipController: DiscoveryTooltipController) {

    suspend fun run() {
        delay(2000L)
        val ctrl = tooltipController
        val ctx = ctrl.activity
        if (ctrl.canShowTooltip() && ctrl.dismissCallback.state == SlotState.OPEN) {
            val groupCtrls = ctrl.dismissCallback.groupControllers
            // Order in groupControllers is priority, and lower indices win. If ctrl is absent, idx
            // is -1 and the loop below runs zero times.
            val idx = groupCtrls.indexOf(ctrl)
            var isHigherPriorityActive = false
            for (i in 0..<idx) {
                if (groupCtrls[i].canShowTooltip()) {
                    isHigherPriorityActive = true
                    break
                }
            }

            if (!isHigherPriorityActive) {
                val callback = ctrl.dismissCallback
                // The slot is claimed before any view work. Every failure path below calls
                // releaseTooltip(ctrl).
                callback.state = SlotState.CLAIMED
                callback.pendingShow = ctrl

                val anchor = ctrl.anchorView.findViewById<View?>(ctrl.anchorViewId)
                if (anchor == null) {
                    callback.releaseTooltip(ctrl)
                } else {
                    val pv = ctrl.playerView
                    // The original timeout is saved so restoreControllerTimeout can reapply it
                    // once the controls no longer need to stay hidden.
                    val origTimeout = pv.getControllerShowTimeoutMs()
                    ctrl.savedControllerTimeoutMs = origTimeout
                    pv.setControllerShowTimeoutMs(0)
                    pv.hideController()

                    try {
                        // Tooltip text, then 8dp and 4dp insets
                        val builder = v8.i_2(ctx)
                        builder.q = ctx.getString(ctrl.hideDelayMs)
                        // Sizes use the system display metrics, not the activity's. For example,
                        // 8dp at density 2.0 is 16px, and roundToInt keeps fractional pixels from
                        // truncating.
                        builder.c = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.e = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.d = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()
                        builder.f = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4f,
                            Resources.getSystem().displayMetrics
                        ).roundToInt()

                        builder.m = if (ctrl.isTooltipEnabled) v8.b_2.TOP else v8.b_2.BOTTOM
                        builder.k = v8.d_2.ALIGN_ANCHOR
                        builder.G = v8.n_2.FADE
                        builder.C = 8000L
                        builder.y = true
                        builder.A = true
                        builder.o = ctx.getColor(app.R.color.yt_blue_200)

                        builder.x = v8.q_2(
                            SwitchTask(ctrl, 27)
                        )

                        val balloon = Balloon(ctx, builder)
                        ctrl.balloon = balloon
                        // Shown below the anchor when enabled, above it otherwise
                        if (ctrl.isTooltipEnabled) {
                            val placement = v8.s_2(anchor, v8.m_2.BOTTOM)
                            val placementAnchor = placement.a
                            if (balloon.e(placementAnchor)) {
                                placementAnchor.post(
                                    net.pubnative.lite.sdk.a_2(balloon, placementAnchor, placement, 3)
                                )
                            }
                        } else {
                            val placement = v8.s_2(anchor, v8.m_2.TOP)
                            val placementAnchor = placement.a
                            if (balloon.e(placementAnchor)) {
                                placementAnchor.post(
                                    net.pubnative.lite.sdk.a_2(balloon, placementAnchor, placement, 3)
                                )
                            }
                        }

                        // View.post returns false when the runnable cannot be queued, so nothing
                        // would run it. In that case the timeout change is undone, the balloon is
                        // dropped and the slot is released.
                        if (!pv.post(net.pubnative.lite.sdk.network.c_2(ctrl, 3))) {
                            ctrl.restoreControllerTimeout()
                            ctrl.balloon = null
                            callback.releaseTooltip(ctrl)
                        }

                    } catch (t: Throwable) {
                        // Any throw while building or placing the balloon is logged and undoes the
                        // same state as a failed post.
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
