/*
 * Observer for a video-list activity. Kind 0 opens a chooser that shares the posted URIs. Other
 * kinds hide progress and show either the view model's current videos or the empty text.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import app.model.MediaItem
import android.view.View
import androidx.lifecycle.Observer

class ShareVideosObserver(val owner: BaseVideoListActivity, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // The URIs are copied into an ArrayList because the extra takes one. Read permission
            // on them is granted to the app that receives them.
            0 -> { @Suppress("UNCHECKED_CAST") val uris = ArrayList(p0 as List<Uri>) ; owner.startActivity(Intent.createChooser(Intent().setAction("android.intent.action.SEND_MULTIPLE").setType("video/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putParcelableArrayListExtra("android.intent.extra.STREAM", uris), "Share Video")) }
            else -> { owner.hideProgress(); val videos = owner.videoListViewModel.videos.value; if (videos != null && !videos.isEmpty()) { owner.binding.emptyText.visibility = View.GONE; owner.binding.recycler.visibility = View.VISIBLE; val items = ArrayList<MediaItem>(); items.addAll(videos); owner.adapter.submitList(items, LoadAdsRunnable(owner, 1)) } else { owner.adapter.submitList(emptyList()); owner.binding.recycler.visibility = View.GONE; owner.binding.emptyText.visibility = View.VISIBLE } }
        }
    }
}
