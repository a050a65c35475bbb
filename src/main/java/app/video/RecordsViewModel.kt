package app.video

import android.app.Application
import app.analytics.AnalyticsScreenEvent
import app.analytics.EventManager
import app.records.dao.VideoRecordDao
import com.lantarix.pivideoplayer.database.local.DatabaseService

/**
 * View model giving access to the video records stored in the database.
 */
internal class RecordsViewModel(application: Application) : BaseViewModel(application) {

    /**
     * The DAO is fetched once, when the view model is built.
     */
    val records: VideoRecordDao = DatabaseService.getInstance(application).videoRecordDao()

    override fun onCleared() {
        // The event is logged before super.onCleared cancels ioScope.
        EventManager.logScreen(AnalyticsScreenEvent.homeViewed)
        super.onCleared()
    }
}
