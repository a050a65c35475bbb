/*
 * Feeds a home-screen preview grid of at most six videos, each tile showing a rounded,
 * center-cropped thumbnail and its formatted duration. getItemCount caps how many tiles appear,
 * while currentList keeps the full list. Binding uses the full list size to give the last tile an
 * overlay when more items exist. Thumbnail loads go through each holder's request manager and are
 * cleared when the holder is recycled.
 */
package app.ui.home

import app.model.MediaItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.actions.ActionWrapper
import app.listeners.HomeActivityActionWithArgs
import app.ui.holders.HomeViewHolder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey
import android.content.ContentUris
import android.provider.MediaStore
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import app.media4.VideoUtils

class HomePreviewAdapter(
    private val activity: HomeActivity,
    private val glide: RequestManager,
    val dataSource: HomeActivityActionWithArgs
) : ListAdapter<MediaItem, HomeViewHolder>(ListDiffCallback<MediaItem>(1)) {


    /**
     * Example: 10 items give 6 tiles and 4 items give 4. getItem still reads the full list, so
     * only positions 0 to 5 are ever bound.
     */
    override fun getItemCount(): Int {
        val size = super.getItemCount()
        return if (size > 6) 6 else size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_grid, parent, false)
        // Passes the uncapped size as it was when the holder was created; binding reads the
        // current list instead.
        return HomeViewHolder(activity, view, super.getItemCount(), glide, ActionWrapper(this, 25))
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        // The cache signature combines id, date added and size, so a file that keeps its id but
        // changes either value gets a new cached thumbnail instead of a stale one.
        val item = getItem(position)
        
        // IMAGE LOADING
        holder.requestManager.asBitmap()
            .load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id.toLong()))
            .signature(ObjectKey("${item.id}_${item.dateAdded}_${item.size}"))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(CenterCrop(), RoundedCorners(25))
            .into(holder.thumbnail)
            
        holder.titleView.text = VideoUtils.formatDuration(item.duration)
        
        // Only the sixth tile, and only when the list holds more than 6, gets the dimmed overlay
        // with the subtitle.
        if (position == 5 && currentList.size > 6) {
            holder.subtitleView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
            holder.thumbnail.setColorFilter(holder.activity.resources.getColor(R.color.colorViewForeground))
        } else {
            // Both branches reset subtitle, title and color filter, so a recycled holder never
            // carries the dimmed overlay from an earlier sixth tile.
            holder.subtitleView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.thumbnail.setColorFilter(holder.activity.resources.getColor(R.color.transparent))
        }
    }

    override fun onViewRecycled(holder: HomeViewHolder) {
        // Cancels any pending load so a late result cannot land in a view that has been reused for
        // another item.
        holder.requestManager.clear(holder.thumbnail)
    }
}
