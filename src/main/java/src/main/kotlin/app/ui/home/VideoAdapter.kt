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
import tracking.WorkManagerImpl
import itemselection.ItemSelectionCallback
import com.bumptech.glide.RequestManager
import com.bumptech.glide.m_2
import com.lantarix.pivideoplayer.R
import diskcache.CacheStrategies
import signature.CacheKey

class VideoAdapter(
    private val context: Context,
    private val source: ItemSelectionCallback,
    private val glide: RequestManager
) : ListAdapter<MediaItem, SearchResultViewHolder>(ListDiffCallback<MediaItem>(1)) {

    private val layoutResId = R.layout.video_list_item
    /**
     * Selection is keyed by the item's a field through KeySelectors.BY_ID.
     */
    private val selectionTracker = WorkManagerImpl(keySelector = KeySelectors.BY_ID)
    var onSelectionChanged: SearchResultFunction? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return SearchResultViewHolder(context, view, source, this, glide)
    }

    override fun onCurrentListChanged(
        previousList: MutableList<MediaItem>,
        currentList: MutableList<MediaItem>
    ) {
        if (selectionTracker.x(currentList)) {
            onSelectionChanged?.invoke(selectionTracker.c.size)
        }
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        val entry = getItem(position)

        val isSelected = holder.adapter.selectionTracker.c.contains(holder.adapter.selectionTracker.b(entry))
        val container = holder.container
        val context = holder.context
        if (isSelected) {
            container.setBackgroundColor(context.getColor(R.color.colorButton2))
        } else {
            container.setBackgroundColor(context.getColor(R.color.white))
        }

        // The key joins a and f, for example "42_7", so a changed f loads a new thumbnail instead
        // of reusing the cached one.
        val key = CacheKey("${entry.a}_${entry.f}")

        holder.requestManager.b().O(com.bumptech.glide.d_2.C(entry)).v(key)
            .g(CacheStrategies.FOR_THUMBNAILS).f().q().c().J(holder.thumbnail)

        val overflow = holder.overflowButton
        overflow.visibility = View.VISIBLE
        val durationView = holder.subtitleView
        durationView.visibility = View.VISIBLE
        durationView.text = VideoUtils.formatDuration(entry.d)
        holder.titleView.text = entry.b

        val formattedDate = VideoUtils.formatDate(entry.e)
        // durationView shows the formatted date; the duration is in subtitleView.
        holder.durationView.text = formattedDate
        container.setOnClickListener(holder)
        container.setOnLongClickListener(holder)
        overflow.setOnClickListener(holder)
    }

    override fun onViewRecycled(holder: SearchResultViewHolder) {
        // Clears the pending load so a late result cannot land in the view after it is reused for
        // another item.
        holder.requestManager.clear(m_2(holder.thumbnail))
    }
}
