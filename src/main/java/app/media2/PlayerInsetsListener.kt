package app.media2

import android.os.RemoteException
import android.view.View
import android.view.ViewGroup
import V2.U_2
import V2.X_2
import V2.r_2
import com.lantarix.library.ui.PiVideoPlayerView

/**
 * Applies the system-bar and display-cutout insets to the player's overlay and controls views
 * ([sideInset] is added to the overlay's horizontal insets, [topInset] to the controls' top
 * margin), and forwards a controller task with the two values.
 */
class PlayerInsetsListener(
    @JvmField val viewHolder: Any?,
    @JvmField val topInset: Int,
    @JvmField val sideInset: Int,
    @JvmField val kind: Int,
) : U_2, j1.t_2 {

    @Throws(RemoteException::class)
    override fun g(controller: r_2, sequenceNumber: Int) {
        when (kind) {
            // Forwards topInset and then sideInset, after the sequence number.
            0 -> controller.Y((viewHolder as X_2).a.c, sequenceNumber, topInset, sideInset)
            else -> controller.Y((viewHolder as X_2).a.c, sequenceNumber, topInset, sideInset)
        }
    }

    override fun r(v: View, windowInsets: j1.q0_2): j1.q0_2 {
        val player = viewHolder as PiVideoPlayerView
        // System bars and display cutout
        val insets = windowInsets.a.f(135)
        val right = insets.c
        val left = insets.a

        // The overlay may be absent. Its horizontal padding is the inset plus sideInset, and its
        // top and bottom padding are kept.
        player.controllerOverlay?.let { overlay ->
            overlay.setPadding(
                sideInset + left,
                overlay.paddingTop,
                sideInset + right,
                overlay.paddingBottom
            )
        }
        val top = insets.b
        // The controls get the raw left and right insets, without sideInset.
        player.controlsLayout.let { controls ->
            controls.setPadding(left, controls.paddingTop, right, controls.paddingBottom)
            (controls.layoutParams as ViewGroup.MarginLayoutParams).let { controlParams ->
                val i = top + topInset
                // Layout params are reassigned only when the margin changes, because reassigning
                // requests a new layout on every insets pass.
                if (controlParams.topMargin != i) {
                    controlParams.topMargin = i
                    controls.layoutParams = controlParams
                }
            }
        }
        // Insets are returned unchanged, so they are not consumed here.
        return windowInsets
    }
}
