package app.video

import app.callbacks.ActionWrapper
import app.requests.RequestAd
import app.video.data.VideoFileRemover
import java.io.File
import kotlinx.coroutines.withContext

/**
 * Worker that sorts the given videos in the background and delivers them
 * only if the request is still the current one.
 */
class ReloadVideosCoroutine(
    private val request: RequestAd,
    private val sequence: Long,
    private val capturedRecordId: Long?,
    private val sourceVideos: List<File>,
    private val sortChoice: Int,
    private val isSortAscending: Boolean
) {

    suspend fun run() {
        // Sorting runs on the request's dispatcher; only the result comes back here.
        val sorted = withContext(request.dispatcher) {
            SortVideosCoroutine(sourceVideos, sortChoice, isSortAscending).run()
        }

        // The result is dropped unless no newer request has replaced this one and the video
        // collection id is still the one captured. A null captured id matches only a null
        // collection.
        if (sequence == request.sequence && capturedRecordId == VideoFileRemover.videoCollection?.id) {
            (request.callback as ActionWrapper).invoke(sorted)
        }
    }
}
