package app.media2

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * Applies the system-bar and display-cutout insets to the player's overlay and controls views
 * ([sideInset] is added to the overlay's horizontal insets, [topInset] to the controls' top
 * margin); kind 14 hands the navigation bar's height to the player screen instead.
 */
class PlayerInsetsListener(
    @JvmField val viewHolder: Any?,
    @JvmField val topInset: Int,
    @JvmField val sideInset: Int,
    @JvmField val kind: Int,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // System bars and display cutout
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        if (kind == 14) {
            // The controls keep clear of the navigation bar by its height.
            val activity = viewHolder as PlayerActivity
            activity.navigationBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            activity.applyNavigationBarMargin(activity.navigationBarHeight)
            return windowInsets
        }
        val player = viewHolder as PiVideoPlayerView
        val right = insets.right
        val left = insets.left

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
        val top = insets.top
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
