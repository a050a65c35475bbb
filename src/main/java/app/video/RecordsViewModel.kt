package app.video

import android.app.Application
import app.analytics.AnalyticsScreenEvent
import app.analytics.EventManager
import app.records.dao.VideoRecordDao
import com.lantarix.pivideoplayer.database.local.DatabaseService
import kotlinx.coroutines.CoroutineScope

/**
 * View model giving access to the video records stored in the database.
 */
internal class RecordsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The DAO is fetched once, when the view model is built.
     */
    val records: VideoRecordDao = DatabaseService.getInstance(application).videoRecordDao()

    /** The view model's IO scope, where Home starts the one-time fill of video_records. */
    val scope: CoroutineScope get() = ioScope

    /** Records every video of the library once, each counted as seen (VideoRecordsLoader). */
    suspend fun populateVideoRecordsTable() = VideoRecordsLoader(this).load()

    override fun onCleared() {
        // The event is logged before super.onCleared cancels ioScope.
        EventManager.logScreen(AnalyticsScreenEvent.homeViewed)
        super.onCleared()
    }
}
