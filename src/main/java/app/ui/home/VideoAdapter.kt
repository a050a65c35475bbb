/*
 * Shows media items as selectable rows with a thumbnail, title, duration, date and overflow
 * button. Lists submitted to the ListAdapter are diffed, and after each change
 * onCurrentListChanged lets the selection tracker prune keys and reports the selected count
 * through onSelectionChanged. Each holder gets this adapter and reads the same tracker through it
 * when bound, so selection state lives here rather than in holders. Thumbnails load through the
 * holder's request manager and are cleared when a view is recycled.
 */
package app.ui.home

import app.model.MediaItem
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.listeners.SearchResultFunction
import app.media4.VideoUtils
import app.ui.holders.SearchResultViewHolder
import app.selection.SelectionTracker
import callbacks.ItemSelectionCallback
import com.bumptech.glide.RequestManager
import com.lantarix.pivideoplayer.R
import android.content.ContentUris
import android.provider.MediaStore
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey

class VideoAdapter(
    private val context: Context,
    private val source: ItemSelectionCallback,
    private val glide: RequestManager
) : ListAdapter<MediaItem, SearchResultViewHolder>(ListDiffCallback<MediaItem>(1)) {

    private val layoutResId = R.layout.video_list_item
    /**
     * Selection is keyed by the item's id through KeySelectors.BY_ID.
     */
    val selectionTracker = SelectionTracker(KeySelectors.BY_ID)
    /**
     * Gets the number of selected keys; while it is null, selection changes after list updates go
     * unreported.
     */
    var onSelectionChanged: SearchResultFunction? = null
    /**
     * Another name for selectionTracker; both return the same object.
     */
    val selection get() = selectionTracker

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        // The holder receives this adapter, which binding later uses to reach selectionTracker,
        // and it serves as the click target for its row.
        return SearchResultViewHolder(context, view, source, this, glide)
    }

    override fun onCurrentListChanged(
        previousList: MutableList<MediaItem>,
        currentList: MutableList<MediaItem>
    ) {
        // pruneStale returning false means nothing was dropped, so the callback is skipped and the
        // count is only sent after a real change.
        if (selectionTracker.pruneStale(currentList)) {
            onSelectionChanged?.invoke(selectionTracker.selectedKeys.size)
        }
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val entry = getItem(position)

        val isSelected = holder.adapter.selectionTracker.isSelected(entry)
        val container = holder.container
        val context = holder.context
        // Each bind sets a colour on both branches, so a reused holder loses an earlier row's
        // highlight.
        if (isSelected) {
            container.setBackgroundColor(context.getColor(R.color.colorButton2))
        } else {
            container.setBackgroundColor(context.getColor(R.color.white))
        }

        // The key joins id, date and size, for example "42_7_5000", so a changed file loads a new
        // thumbnail instead of reusing the cached one.
        val key = ObjectKey("${entry.id}_${entry.dateAdded}_${entry.size}")

        // The content URI is built from the item id on external video storage, and
        // RoundedCorners(12) rounds the cropped bitmap.
        holder.requestManager.asBitmap()
            .load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entry.id.toLong())).signature(key)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(CenterCrop(), RoundedCorners(12)).into(holder.thumbnail)

        val overflow = holder.overflowButton
        // Shown on every bind, so a row always offers its overflow action.
        overflow.visibility = View.VISIBLE
        val durationView = holder.subtitleView
        durationView.visibility = View.VISIBLE
        durationView.text = VideoUtils.formatDuration(entry.duration)
        holder.titleView.text = entry.title

        val formattedDate = VideoUtils.formatDate(entry.dateAdded)
        // durationView shows the formatted date; the duration is in subtitleView.
        holder.durationView.text = formattedDate
        // The holder handles click, long click and overflow click; rebinding replaces any listener
        // left from an earlier item.
        container.setOnClickListener(holder)
        container.setOnLongClickListener(holder)
        overflow.setOnClickListener(holder)
    }

    override fun onViewRecycled(holder: SearchResultViewHolder) {
        // Clears the pending load so a late result cannot land in the view after it is reused for
        // another item.
        holder.requestManager.clear(holder.thumbnail)
    }
}
