/*
 * Looks up a now-playing row's views once, when the holder is created, and turns a click on the
 * row into the row's current adapter position for the listener.
 */
package holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.playlist.PlaylistAdapter
import com.lantarix.pivideoplayer.R
import listeners.PlaylistItemListener

/** A row of the now-playing list: the video's thumbnail and title; a tap goes to [listener]. */
class PlaylistViewHolder(
    context: Context?,
    itemView: View,
    val listener: PlaylistItemListener,
    val adapter: PlaylistAdapter,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val context: Context = context ?: itemView.context
    /**
     * The !! makes a row layout without these ids fail as soon as the holder is created, not later
     * during binding.
     */
    val thumbnail: ImageView = itemView.findViewById(R.id.playlist_thumbnail)!!
    val title: TextView = itemView.findViewById(R.id.playlist_title)!!
    val touchTarget: View = itemView

    override fun onClick(v: View?) {
        // The position can be NO_POSITION while the row is being removed or before it is laid out,
        // so such clicks are dropped.
        val position = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            listener.onPlaylistItemClicked(position)
        }
    }
}
