/*
 * Handles a click in a folder's popup menu. It looks the folder up again by name in the adapter's
 * current list and logs a warning when the folder is no longer listed. The click is reported as
 * handled either way.
 */
package app.ui.holders

import android.view.MenuItem
import android.widget.PopupMenu
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import app.model.FolderCacheEntry

class FolderMenuClickListener(
    val holder: FolderViewHolder,
    val folderName: String
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val viewHolder = holder
        val path = folderName
        val adapter = viewHolder.adapter
        // The folder is matched by name rather than by position, because the list can change while
        // the popup is open. If names repeat, the first match wins.
        val folder: FolderCacheEntry? = adapter.currentList.firstOrNull { it.folderName == path }
        if (folder == null) {
            val executor = AppExecutors.executor
            LogHelper.logWarning(viewHolder.logTag, "overflowItemClicked() :: folder ${folderName} is no longer listed. Not going to do anything")
        } else {
            // no folder menu action is handled here
            item.itemId
        }
        // Returning true marks the menu click as consumed whether or not a folder was found.
        return true
    }
}
