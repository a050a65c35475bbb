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
            0 -> { val __p0 = p0 as List<*>? ; val __m = activity; if (__m.folderPath.length > 0) { val __src = VideoFileRemover.database?.folderCache?.get(__m.folderPath)?.videos ?: emptyList(); __m.videoList = ArrayList(__src); __m.sortVideos() } }
            else -> { val __p0 = p0 as Boolean; val __m = activity; if (__p0) (__m.binding.progressBar as ProgressBar).visibility = View.VISIBLE else __m.hideProgress() }
        }
    }
}
