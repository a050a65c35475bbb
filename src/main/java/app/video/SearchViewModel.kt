package app.video

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.model.MediaItem
import app.analytics.EventManager
import app.analytics.ScreenViewEvent
import app.actions.ActionWrapper
import app.library.LibraryRegistry
import pi.logger.LogHelper
import app.listeners.ResultObserver
import app.search.ResultHolder
import app.video.data.VideoFileRemover
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * View model to fetch and update the video list based on the filter value.
 *
 */
class SearchViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        val TAG = LogHelper.makeLogTag("SearchViewModel")
        private val filterName = LibraryRegistry.newScanJob("Search filter")
    }

    /**
     * Filter string that is applied to the video query.
     */
    var queryText = ""

    /**
     * Scope on the main dispatcher for the search work.
     */
    private val scope = MainScope()

    /** The results of the last search. */
    val queryState = MutableLiveData<List<MediaItem>>()

    /**
     * Searches run VideoSearchCoroutine on the IO dispatcher inside scope, so they stop when scope
     * is cancelled.
     */
    val repository: ResultHolder = ResultHolder(
        scope,
        Dispatchers.IO,
        VideoSearchCoroutine(this)::invoke,
        LibraryRegistry.coordinator::isExcluded,
        filterName,
        ActionWrapper(this, 23)
    )

    /**
     * Observer for file delete events.
     */
    private val observer = ResultObserver(this, 1)

    override fun onCleared() {
        // The observer is removed before the scope is cancelled, so a delete event cannot reach a
        // cleared view model.
        VideoFileRemover.fileDeleteStatus.removeObserver(observer)
        scope.cancel(null)
        super.onCleared()
        EventManager.logScreen(ScreenViewEvent(queryText, 1))
    }

    /**
     * The init block runs after the property initializers, so observer is already built when it is
     * registered here.
     */
    init {
        // Listen to file delete status live data to notify changes.
        VideoFileRemover.fileDeleteStatus.observeForever(observer)
    }
}
