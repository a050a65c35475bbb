/*
 * Keeps a stream of video Uris, filled by DirectoryVideoLoader, and a stream of folder entries.
 * When cleared, it stops inherited background work, saves the playback totals to preferences and
 * logs the directory screen view.
 */
package app.video

import android.app.Application
import android.net.Uri
import android.support.v4.media.session.PrefsHolder
import app.analytics.AnalyticsScreenEvent
import app.analytics.EventManager
import pi.logger.LogHelper
import app.model.FolderCacheEntry
import app.media4.SingleLiveEvent
import util.PlaybackStats

class DirectoryListViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        private val LOG_TAG = LogHelper.makeLogTag("DirectoryListViewModel")
    }

    // Live Data instances
    val videos = SingleLiveEvent<ArrayList<Uri>>()
    val directories = SingleLiveEvent<ArrayList<FolderCacheEntry>>()

    override fun onCleared() {
        // The parent call comes first, so the IO jobs are cancelled before the totals are written.
        super.onCleared()
        // Both totals are read from PlaybackStats at clear time and stored under fixed keys.
        PrefsHolder.store.putLong("total_playing_time", PlaybackStats.totalPlayingTime)
        PrefsHolder.store.putLong("total_videos_played", PlaybackStats.totalVideosPlayed)
        EventManager.logScreen(AnalyticsScreenEvent.directoryViewed)
    }
}
