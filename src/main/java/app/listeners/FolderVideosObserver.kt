/*
 * One Observer class does two jobs, picked by kind. Kind 0 reloads the activity's videos from the
 * folder cache and re-sorts them. Any other kind reads the posted value as a Boolean that shows or
 * hides the progress bar.
 */
package app.listeners

import android.view.View
import androidx.lifecycle.Observer
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.ui.activity.VideosInsideFolderActivity

class FolderVideosObserver(val activity: VideosInsideFolderActivity, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // An empty folderPath skips the reload. A null database, cache entry or video list
            // gives an empty list, which is still sorted.
            0 -> { if (activity.folderPath.length > 0) { activity.videoList = ArrayList(VideoFileRemover.database?.folderCache?.get(activity.folderPath)?.videos ?: emptyList()); activity.sortVideos() } }
            else -> { if (p0 as Boolean) activity.binding.progressBar.visibility = View.VISIBLE else activity.hideProgress() }
        }
    }
}
