package app.search

import app.model.MediaItem
import app.report.ErrorReporter
import app.video.SearchResultsCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The search of one screen: [update] stores the query and runs it in [scope] (cancelling the one
 * still running); [search] reads the matching videos on [ioDispatcher], library entries the
 * library marks unavailable are then left out (unless [errorReporter] has switched that step
 * off), and [onResult] gets the list.
 */
class ResultHolder(
    val scope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher,
    private val searchFn: suspend (String) -> List<MediaItem>,
    val isExcluded: (String) -> Boolean,
    val errorReporter: ErrorReporter,
    val onResult: (Any?) -> Any?,
) {
    /** The last query; null before the first. */
    var value: String? = null
        private set

    private var job: Job? = null

    fun update(query: String) {
        value = query
        job?.cancel()
        job = scope.launch { SearchResultsCoroutine(this@ResultHolder, query).run() }
    }

    /** [update] from any thread: the search is started on [scope]. */
    fun postValue(query: String) {
        scope.launch { update(query) }
    }

    suspend fun search(filter: String): List<MediaItem> = searchFn(filter)
}
