/*
 * Handles a click in a video's popup menu for either of two view holders, chosen by kind. When
 * kind is 0 the holder is a SearchResultViewHolder; for any other value it is a
 * VideoFilesViewHolder. In both cases the video is found again by id in that holder's adapter
 * list. The menu item id is passed to the holder's listener, or a warning is logged if the video
 * is gone.
 */
package app.ui.holders

import android.view.MenuItem
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import app.model.MediaItem

class OverflowMenuClickListener(
    val holder: RecyclerView.ViewHolder,
    val position: Int,
    val kind: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Callers pass video.id in position, so it is compared with item ids, not used as a list
        // index.
        val videoId = position
        val viewHolder = holder
        when (kind) {
            0 -> {
                // A holder of the other type throws ClassCastException here, and likewise in the
                // branch below.
                val searchHolder = viewHolder as SearchResultViewHolder
                val adapter = searchHolder.adapter
                val video: MediaItem? = adapter.currentList.firstOrNull { it.id == videoId }
                if (video == null) {
                    val executor = AppExecutors.executor
                    LogHelper.logWarning(searchHolder.logTag, "overflowItemClicked() :: video $videoId is no longer listed. Not going to do anything")
                } else {
                    // Only the chosen menu item's id and the video reach the callback; it decides
                    // what the action means.
                    searchHolder.listener.onMenuAction(item.itemId, video)
                }
            }
            else -> {
                val videoHolder = viewHolder as VideoFilesViewHolder
                val adapter = videoHolder.adapter
                val video: MediaItem? = adapter.currentList.firstOrNull { it.id == videoId }
                if (video == null) {
                    val executor = AppExecutors.executor
                    LogHelper.logWarning(videoHolder.logTag, "overflowItemClicked() :: video $videoId is no longer listed. Not going to do anything")
                } else {
                    videoHolder.listener.onMenuAction(item.itemId, video)
                }
            }
        }
        // The click is reported as handled even when the video was not found.
        return true
    }
}
