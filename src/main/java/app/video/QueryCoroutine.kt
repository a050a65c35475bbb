package app.video

import app.model.MediaItem
import app.search.ResultHolder

/**
 * Worker that runs the holder's search function for the filter.
 */
class QueryCoroutine(
    private val sourceRepository: ResultHolder,
    private val filter: String
) {
    suspend fun run(): List<MediaItem> {
        // The holder's result is passed on unchanged.
        return sourceRepository.search(filter)
    }
}
