/*
 * View holder for one video row. It handles the row's clicks in the same way as the search holder,
 * passing kind 1 to OverflowMenuClickListener. It also observes ObservableItem changes so that its
 * empty-state stub stays in step with the shared set VideoRecordsUtil.playedKeys. currentKey ties
 * the row to an entry in that set. Each notification reschedules updateEmptyState on the main
 * thread.
 */
package app.ui.holders

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.media4.VideoRecordsUtil
import callbacks.ItemSelectionCallback
import com.bumptech.glide.RequestManager
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.adapters.VideoFilesAdapter
import java.util.Observable
import java.util.Observer
import pi.logger.LogHelper
import observing.ObservableItem

class VideoFilesViewHolder(
    val context: Context,
    itemView: View,
    val listener: ItemSelectionCallback,
    val adapter: VideoFilesAdapter,
    val requestManager: RequestManager
)
    : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, View.OnLongClickListener,
    Observer {

    val logTag = LogHelper.toLogTag("VideoFilesViewHolder")
    val container = itemView.findViewById<ConstraintLayout>(R.id.container)!!
    val titleView = itemView.findViewById<TextView>(R.id.titleView)!!
    val subtitleView = itemView.findViewById<TextView>(R.id.subtitleView)!!
    val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnailView)!!
    val overflowButton = itemView.findViewById<ImageView>(R.id.overflowButton)!!
    val durationView = itemView.findViewById<TextView>(R.id.durationView)!!
    val emptyStub = itemView.findViewById<ViewStub>(R.id.emptyStateStub)!!
    /**
     * While currentKey is empty, updateEmptyState always hides the stub.
     */
    var currentKey: String = ""

    /**
     * Shows the stub only when a key is set and that key is missing from playedKeys. For example,
     * with key "v1" and playedKeys empty the stub is VISIBLE; once "v1" is added it becomes GONE.
     * The membership test holds the set's monitor, because other threads may change the set.
     */
    fun updateEmptyState() {
        if (currentKey.isNotEmpty() && synchronized(VideoRecordsUtil.playedKeys) { currentKey !in VideoRecordsUtil.playedKeys }) {
            emptyStub.visibility = View.VISIBLE
        } else {
            emptyStub.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        // A stale or NO_POSITION index yields null from getOrNull, so the tap is logged and
        // dropped.
        val position = bindingAdapterPosition
        val adapter = adapter
        val video = adapter.currentList.getOrNull(position)
        if (video == null) {
            LogHelper.logWarning(logTag, "onClick() :: no item at this position. Not going to do anything")
            return
        }
        when (view.id) {
            R.id.container -> {
                listener.onItemClicked(video)
            }

            R.id.overflowButton -> {
                if (adapter.selectedCount > 0) {
                } else {
                    if (adapter.selectedCount > 0) {
                    } else {
                        // The popup opens only when the adapter has no selected items, so overflow
                        // taps do nothing during multi-selection.
                        val popup = PopupMenu(context, view)
                        popup.inflate(R.menu.menu_folder_item_card)
                        // Kind 1 sends OverflowMenuClickListener down its VideoFilesViewHolder
                        // branch.
                        popup.setOnMenuItemClickListener(OverflowMenuClickListener(this, video.id, 1))
                        popup.show()
                    }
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

    /**
     * Notifications from any Observable other than an ObservableItem are ignored.
     */
    override fun update(
        o: Observable?,
        arg: Any?
    ) {
        if (o is ObservableItem) {
            // Observable calls update on the notifying thread, so the view change is posted to the
            // main looper, where views may be touched.
            Handler(Looper.getMainLooper()).post { updateEmptyState() }
        }
    }
}
