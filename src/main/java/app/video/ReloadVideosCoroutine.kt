package app.video

import app.media2.SortRequest
import app.model.MediaItem
import com.lantarix.pivideoplayer.helpers.SortHelper
import app.video.data.VideoFileRemover
import kotlinx.coroutines.withContext

/**
 * Worker that sorts the given videos in the background and delivers them
 * only if the request is still the current one.
 */
class ReloadVideosCoroutine(
    private val request: SortRequest,
    private val sequence: Long,
    private val capturedRecordId: Long?,
    private val sourceVideos: List<MediaItem>,
    private val sortChoice: Int,
    private val isSortAscending: Boolean
) {

    suspend fun run() {
        // Sorting runs on the request's dispatcher; only the result comes back here.
        val sorted = withContext(request.dispatcher) {
            SortHelper.sortList(sortChoice, sourceVideos, isSortAscending)
        }

        // The result is dropped unless no newer request has replaced this one and the video
        // collection id is still the one captured. A null captured id matches only a null
        // collection.
        if (sequence == request.counter && capturedRecordId == VideoFileRemover.database?.version) {
            request.callback.invoke(sorted)
        }
    }
}
