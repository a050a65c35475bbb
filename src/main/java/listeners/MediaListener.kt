package listeners

import androidx.lifecycle.Observer
import app.media4.VideoRecordsUtil

/**
 * Keeps VideoRecordsUtil's cache of played keys in step with the video_records table (its
 * recentlyWatchedLiveData), then recounts the library's videos not played yet.
 */
class MediaListener : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        synchronized(VideoRecordsUtil.playedKeys) {
            VideoRecordsUtil.playedKeys.clear()
            VideoRecordsUtil.playedKeys.addAll(value)
        }
        VideoRecordsUtil.refreshPending = true
        VideoRecordsUtil.launchPlayCountSync()
    }
}
