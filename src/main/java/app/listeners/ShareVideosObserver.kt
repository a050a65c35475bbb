package app.listeners

import android.content.Intent
import android.net.Uri
import app.model.MediaItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

/**
 * kind 0 shares the emitted URI list; other kinds ignore the value and redraw from the current
 * videoFiles, where null and empty both show the empty text.
 */
class ShareVideosObserver(val owner: BaseVideoListActivity, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the shared content URIs.
            0 -> { @Suppress("UNCHECKED_CAST") val __p0 = ArrayList(p0 as List<Uri>) ; owner.startActivity(Intent.createChooser(Intent().setAction("android.intent.action.SEND_MULTIPLE").setType("video/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putParcelableArrayListExtra("android.intent.extra.STREAM", __p0), "Share Video")) }
            else -> { val __p0 = p0 as List<*>? ; owner.hideProgress(); val __list = owner.videoListViewModel.videos.value; if (__list != null && !__list.isEmpty()) { (owner.binding.emptyText as TextView).visibility = View.GONE; (owner.binding.recycler as RecyclerView).visibility = View.VISIBLE; val __c = ArrayList<MediaItem>(); __c.addAll(__list); owner.adapter.submitList(__c, LoadAdsRunnable(owner, 1)) } else { owner.adapter.submitList(emptyList()); (owner.binding.recycler as RecyclerView).visibility = View.GONE; (owner.binding.emptyText as TextView).visibility = View.VISIBLE } }
        }
    }
}
