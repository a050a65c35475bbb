/*
 * Shows a list of VideoMetaData as rows and highlights the row whose videoId equals nowPlaying's.
 * onCreateViewHolder inflates one fixed layout and passes the listener and this adapter into each
 * PlaylistViewHolder. onBindViewHolder then fills the row, wires its listeners and keeps
 * currentHolder pointing at the holder that shows the playing item.
 */
package app.playlist

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.tracks.VideoMetaData
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.R
import holders.PlaylistViewHolder
import listeners.PlaylistItemListener
import java.io.File

class PlaylistAdapter(
    val context: Context?,
    val currentPlayingList: ArrayList<VideoMetaData>,
    val nowPlaying: VideoMetaData,
    val listener: PlaylistItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val layoutId: Int

    // Holder that shows the item currently playing.
    var currentHolder: PlaylistViewHolder? = null

    init {
        this.layoutId = R.layout.now_playing_list_item
    }

    override fun getItemCount(): Int {
        return currentPlayingList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a PlaylistViewHolder.
        val holder = viewHolder as PlaylistViewHolder
        // Holders are recycled, so a holder once bound to the playing item may later show another
        // item. Clearing it here stops currentHolder from naming the wrong row. If several items
        // share the playing videoId, the last one bound wins.
        if (currentPlayingList[position].videoId == nowPlaying.videoId) {
            currentHolder = holder
        } else if (currentHolder === holder) {
            currentHolder = null
        }
        val item = currentPlayingList[position]
        val isNowPlaying = item.videoId == nowPlaying.videoId
        val context = holder.context
        val itemView = holder.itemView
        if (isNowPlaying) {
            // Both branches set a background, so a recycled view never keeps the highlight from
            // its previous item.
            itemView.background = context.getDrawable(R.drawable.rectangle)
        } else {
            itemView.background = context.getDrawable(R.drawable.white_rect)
        }
        // The thumbnail is loaded from the item's local file path.
        Glide.with(context).asBitmap().load(Uri.fromFile(File(item.path))).centerCrop().into(holder.thumbnail)
        holder.title.text = item.title
        itemView.setOnClickListener(holder)
        holder.touchTarget.setOnTouchListener(ItemTouchListener(this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlaylistViewHolder(
            context,
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            listener,
            this
        )
    }
}
