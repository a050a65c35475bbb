/*
 * View holder for one row in the search results. Each click or long click resolves the video at
 * bindingAdapterPosition from the adapter's current list. A container tap goes to the
 * ItemSelectionCallback as a selection, and a long press goes to it as a long click. A tap on the
 * overflow button opens a popup menu, unless SearchActivity.selectionMode is set. Menu choices are
 * then handled by OverflowMenuClickListener, which is given kind 0.
 */
package app.ui.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.VideoAdapter as SearchResultsAdapter
import callbacks.ItemSelectionCallback
import com.bumptech.glide.RequestManager
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.SearchActivity
import pi.logger.LogHelper

class SearchResultViewHolder(
    val context: Context,
    itemView: View,
    val listener: ItemSelectionCallback,
    val adapter: SearchResultsAdapter,
    val requestManager: RequestManager
)
    : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, View.OnLongClickListener
{
    val logTag = LogHelper.toLogTag("SearchResultViewHolder")
    val container = itemView.findViewById<ConstraintLayout>(R.id.container)!!
    val titleView = itemView.findViewById<TextView>(R.id.titleView)!!
    val subtitleView = itemView.findViewById<TextView>(R.id.subtitleView)!!
    val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnailView)!!
    val overflowButton = itemView.findViewById<ImageView>(R.id.overflowButton)!!
    val durationView = itemView.findViewById<TextView>(R.id.durationView)!!

    override fun onClick(view: View) {
        // A NO_POSITION (-1) or stale index gives null from getOrNull, so the tap is logged and
        // ignored.
        val position = bindingAdapterPosition
        val video = adapter.currentList.getOrNull(position)
        if (video == null) {
            LogHelper.logWarning(logTag, "onClick() :: no item at this position. Not going to do anything")
            return
        }
        // The click is dispatched on the tapped view's id, so this holder must be registered as
        // the click listener on both the container and the overflow button.
        when (view.id) {
            R.id.container -> {
                listener.onItemClicked(video)
            }

            R.id.overflowButton -> {
                if (SearchActivity.selectionMode) {
                } else {
                    val popup = PopupMenu(context, view)
                    // Uses the same menu resource as the folder rows.
                    popup.inflate(R.menu.menu_folder_item_card)
                    // The id is passed instead of the position so the menu action can find the
                    // video again even after the list changes.
                    popup.setOnMenuItemClickListener(OverflowMenuClickListener(this, video.id, 0))
                    popup.show()
                }
            }
        }
    }

    override fun onLongClick(view: View): Boolean {
        val position = bindingAdapterPosition
        val video = adapter.currentList.getOrNull(position)
        if (video == null) {
            // Returning false leaves the long press unconsumed when no item is bound.
            return false
        }
        listener.onItemLongClicked(video)
        return true
    }

}
