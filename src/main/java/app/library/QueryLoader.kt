/*
 * Fetches the query on the source's dispatcher and turns the outcome into controller state, but
 * only while version still equals loadGeneration. Files become a SyncRequest, stored as both
 * syncRequest and pendingSweep, and a sweep is scheduled. A failed query is logged, passed to
 * onError if still current, and then handled like EMPTY.
 */
package app.library

import app.video.data.VideoFileRemover
import app.model.MediaItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

class QueryLoader(
    private val owner: LibraryScanController,
    private val query: ResultHolder,
    private val version: Long,
    private val cutoff: Long
) {
    suspend fun run() {
        val controller = owner
        val out = try {
            val source = controller.source
            withContext(source.dispatcher) { source.fetch(query) }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so it is not logged or reported as a failed query.
            throw ce
        } catch (e: Exception) {
            controller.logger("query failed: $e")
            if (version == controller.loadGeneration) controller.onError(e)
            EmptyOutcome.EMPTY
        }
        // A newer load changes loadGeneration, so an older run drops its result here and writes no
        // state.
        if (version != controller.loadGeneration) return
        when (out) {
            is FilesOutcome -> {
                val files = out.files as List<MediaItem>
                controller.syncRequest = SyncRequest(version, cutoff, files, true).also { controller.pendingSweep = it }
                controller.scheduleSweep()
            }
            EmptyOutcome.EMPTY -> {
                // The failed load leaves the library stale, so the next ensureLoaded tries again.
                controller.stale = true
                // With no earlier sweep, an empty SyncRequest with false as its last flag is still
                // swept; otherwise loading ends with QUERY_FAILED.
                if (controller.nextSweep == null) {
                    controller.syncRequest =
                        SyncRequest(version, cutoff, emptyList(), false).also { controller.pendingSweep = it }
                    controller.scheduleSweep()
                    return
                }
                controller.loadState = LoadState.LOADED
                VideoFileRemover.videoDeleteStatus.postValue(false)
                controller.setStatus(SweepStatus.QUERY_FAILED)
            }
        }
    }
}
