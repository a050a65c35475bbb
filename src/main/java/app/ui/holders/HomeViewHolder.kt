/*
 * Holds the thumbnail, title and subtitle views of one home-screen row. The thumbnail's click
 * handling goes to a DispatchingClickListener built with this holder and the code 14.
 */
package app.ui.holders

import app.actions.ActionWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.ui.DispatchingClickListener
import com.bumptech.glide.RequestManager
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HomeActivity

class HomeViewHolder(
    val activity: HomeActivity,
    itemView: View,
    val columnCount: Int,
    val requestManager: RequestManager,
    val clickHandler: ActionWrapper
)
    : RecyclerView.ViewHolder(itemView)
{
    /**
     * The listener is attached once, at construction, so it stays in place when the holder is
     * rebound to other items.
     */
    val thumbnail: ImageView = itemView.findViewById<ImageView>(R.id.home_thumbnail)!!.apply {
        setOnClickListener(DispatchingClickListener(this@HomeViewHolder, 14))
    }
    val titleView: TextView = itemView.findViewById<TextView>(R.id.home_title)!!
    val subtitleView: TextView = itemView.findViewById<TextView>(R.id.home_subtitle)!!
}
