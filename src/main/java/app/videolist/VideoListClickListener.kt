/*
 * One click listener serves two views of VideoListFragment, chosen by kind. Kind 0 opens the full
 * storage access guide unless sharing is restricted, in which case it shows the share error
 * instead. Every other kind opens the sort popup anchored to the clicked view and hands each pick
 * to SortHelper under the "all_videos" key.
 */
package app.videolist

import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.analytics.EventManager
import app.callbacks.NavigationCallback
import app.media4.StoragePermissionHelper
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.SortHelper
import android.view.MenuItem

class VideoListClickListener(
    val owner: VideoListFragment,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Ask for full storage access.
            0 -> if (VideoListFragment.isShareRestricted()) {
                owner.showShareError()
            } else {
                EventManager.trackStoragePrompt("strip", "allow_click", "videos")
                // With no attached activity the click is tracked but no guide is shown.
                owner.activity?.let {
                    StoragePermissionHelper.showFullAccessGuide(it, "videos", NavigationCallback(it, 8), null)
                }
            }
            // Show the sort menu anchored to the clicked view.
            else -> {
                val activity = owner.mActivity
                val popup = PopupMenu(activity, v)
                popup.menuInflater.inflate(R.menu.menu_sortby, popup.menu)
                // The inflated menu is adjusted before show, so it is already updated when it
                // appears.
                SortHelper.updateSortMenu(popup.menu)
                popup.show()
                // The listener is attached after show; it is only consulted when an item is
                // clicked, so the order does not matter.
                popup.setOnMenuItemClickListener { item ->
                    // The lists re-sort through PreferenceNotifier when the key changes.
                    SortHelper.onSortItemSelected(item, "all_videos")
                    // An action view that refuses to expand keeps the popup open after a pick.
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                    // Each pick installs a fresh empty View as the item's action view.
                    item.setActionView(View(owner.context))
                    // Both callbacks return false, so neither expanding nor collapsing the action
                    // view is allowed.
                    item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                        override fun onMenuItemActionExpand(item: MenuItem) = false
                        override fun onMenuItemActionCollapse(item: MenuItem) = false
                    })
                    // Returning false means the listener does not report the click as handled.
                    false
                }
            }
        }
    }
}
