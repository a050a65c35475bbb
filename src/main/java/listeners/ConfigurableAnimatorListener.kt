/*
 * AnimatorListener whose callbacks act on target according to mode. Mode 1 disables the target and
 * its a while the animation runs and re-enables both on end or cancel, while most other modes act
 * only when the animation ends. Because Animator.cancel reports onAnimationCancel and then
 * onAnimationEnd, the end-time actions also run after a cancel.
 */
package listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import callbacks.PendingAction
import com.google.android.gms.ads.internal.overlay.zzu
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior

class ConfigurableAnimatorListener(val target: Any, val mode: Int) :
    AnimatorListenerAdapter() {
    /**
     * Modes 1 and 2 repeat their end-time work here, and the end callback that follows a cancel
     * repeats it again with the same result.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
            1 -> {
                val b = target as zzu
                b.setEnabled(true)
                b.a.setEnabled(true)
            }
            2 -> {
                val b = target as ActionBarOverlayLayout
                b.w = null
                b.j = false
            }

            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                val b = target as DropdownIconDelegate
                // The checked state is applied before the next animator is started.
                b.endIconView.isChecked = b.checkedState
                b.nextAnimator.start()
            }
            1 -> {
                val b = target as zzu
                b.setEnabled(true)
                b.a.setEnabled(true)
            }
            2 -> {
                val b = target as ActionBarOverlayLayout
                b.w = null
                b.j = false
            }

            3 -> {
                (target as HideBottomViewOnScrollBehavior).c = null
            }

            4 -> {
                (target as View).visibility = View.GONE
            }

            else -> {
                // Every mode not handled above treats target as a PendingAction and invokes it
                // once the animation finishes.
                super.onAnimationEnd(animation)
                (target as PendingAction).invoke()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (mode) {
            1 -> {
                val b = target as zzu
                b.setEnabled(false)
                b.a.setEnabled(false)
            }
            else -> super.onAnimationStart(animation)
        }
    }
}
