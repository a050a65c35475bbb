package app.listeners

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.ui.activity.VideosInsideFolderActivity

class FolderVideosObserver(val activity: VideosInsideFolderActivity, val kind: Int) : Observer<Any?> {
    override fun onChanged(p0: Any?){
        when (kind) {
            // The emitted list is ignored; videos are reread from the folder cache, or an empty
            // list is used. An empty folderPath skips the update.
            0 -> { val __p0 = p0 as List<*>? ; if (activity.folderPath.length > 0) { val __src = VideoFileRemover.database?.folderCache?.get(activity.folderPath)?.videos ?: emptyList(); activity.videoList = ArrayList(__src); activity.sortVideos() } }
            else -> { val __p0 = p0 as Boolean; if (__p0) (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE else activity.hideProgress() }
        }
    }
}
