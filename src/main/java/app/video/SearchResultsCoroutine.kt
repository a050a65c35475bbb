package app.video

import app.common.FilterTask
import app.model.MediaItem
import app.search.ResultHolder
import kotlinx.coroutines.withContext

/**
 * Worker that queries the videos for the filter and hands the result to the holder's callback.
 */
class SearchResultsCoroutine(
    private val sourceRepository: ResultHolder,
    private val filter: String
) {
    suspend fun run() {
        val foundVideos = withContext(sourceRepository.ioDispatcher) {
            QueryCoroutine(sourceRepository, filter).run()
        }

        val onResult = sourceRepository.onResult
        // Copy of the unfiltered results, delivered if filtering is skipped or fails.
        var confirmedVideos: List<MediaItem> = ArrayList(foundVideos)
        val filterTask = FilterTask(foundVideos, 3, sourceRepository)
        val errorReporter = sourceRepository.errorReporter

        // The filter step runs unless the reporter's flag is set; on failure the error
        // is reported and the unfiltered copy is kept.
        if (!errorReporter.tripped.get()) {
            try {
                confirmedVideos = filterTask.invoke()
            } catch (e: Throwable) {
                errorReporter.trip(e)
            }
        }

        // Always called, with either the filtered list or the unfiltered copy.
        onResult.invoke(confirmedVideos)
    }
}
