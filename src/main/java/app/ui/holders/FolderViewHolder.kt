/*
 * View holder for one folder row in a RecyclerView. Its views are looked up once at construction.
 * On every click or long click it resolves the folder from the adapter's current list at
 * bindingAdapterPosition. Container taps and long presses are forwarded to the
 * DirectoryListFragment. Taps on the overflow icon open a popup menu, which is handled by
 * FolderMenuClickListener.
 */
package app.ui.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.DirectoryAdapter
import app.videolist.DirectoryListFragment
import com.lantarix.pivideoplayer.R
import pi.logger.LogHelper

class FolderViewHolder(
    val context: Context,
    itemView: View,
    val listener: DirectoryListFragment,
    val adapter: DirectoryAdapter
)
    : RecyclerView.ViewHolder(itemView), View.OnClickListener,
    View.OnLongClickListener
{
    val logTag = LogHelper.toLogTag("FoldersViewHolder")
    // The !! makes construction throw NullPointerException if the inflated layout lacks this id;
    // the same holds for the views below.
    val container = itemView.findViewById<ConstraintLayout>(R.id.folder_container)!!
    val titleView = itemView.findViewById<TextView>(R.id.folder_title)!!
    val countView = itemView.findViewById<TextView>(R.id.countView)!!
    val thumbnailView = itemView.findViewById<ImageView>(R.id.folder_thumbnail)!!
    val overflowButton = itemView.findViewById<ImageView>(R.id.folder_overflow)!!
    val pinView = itemView.findViewById<ImageView>(R.id.ic_pin)!!

    override fun onClick(view: View) {
        // During layout changes the position can be RecyclerView.NO_POSITION (-1), and getOrNull
        // returns null for it and for any index past the end, so stale taps stop here.
        val position = bindingAdapterPosition
        val folder = adapter.currentList.getOrNull(position)
        if (folder == null) {
            LogHelper.logWarning(logTag, "onClick() :: no item at this position. Not going to do anything")
            return
        }
        when (view.id) {
            R.id.folder_container -> {
                listener.onItemClicked(folder)
            }

            R.id.folder_overflow -> {
                if (DirectoryListFragment.selectionMode) {
                } else {
                    // The popup is built only while DirectoryListFragment.selectionMode is false.
                    val popup = PopupMenu(context, view)
                    popup.inflate(R.menu.menu_folder_item_card)
                    // The listener gets the folder name rather than the position, so it finds the
                    // folder again when the menu item is chosen.
                    popup.setOnMenuItemClickListener(FolderMenuClickListener(this, folder.folderName))
                    popup.show()
                }
            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        val position = bindingAdapterPosition
        val folder = adapter.currentList.getOrNull(position)
        if (folder == null) {
            // Returning false leaves the long press unconsumed when no item sits at the position.
            return false
        }
        listener.onItemLongClicked(folder)
        return true
    }

}
