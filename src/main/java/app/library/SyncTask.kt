package app.library

import android.support.v4.media.session.PrefsHolder
import app.video.data.VideoFileRemover
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyncTask(private val owner: LibraryScanController) {

    suspend fun run() {
        val controller = owner
        // pendingSweep takes priority over nextSweep; with neither set there is nothing to run.
        val request = controller.pendingSweep ?: controller.nextSweep ?: return
        val cache = controller.changeCache
        val since = request.timestamp
        // These are copies, so cache changes made while loadSnapshot runs on the other dispatcher
        // don't reach the snapshot.
        val stale = HashSet(cache.checkedPaths)
        val unavailablePaths = HashSet(cache.visitedPaths.keys)
        val known = HashSet(cache.knownPaths.keys)
        val unavailable = ArrayList(cache.unavailableRoots)
        val snap = PathStateSnapshot(cache.generation, stale, unavailablePaths, known, unavailable)
        val files = withContext(controller.dispatcher) { controller.loadSnapshot(request, snap) }
            .also { controller.sweepToken = snap.timestamp }

        // The result is outdated if another sweep took over or the cache changed meanwhile
        if ((controller.pendingSweep ?: controller.nextSweep) !== request ||
            controller.changeCache.generation != snap.timestamp
        ) {
            // A stale result is never published; the sweep is scheduled again instead. This job
            // is still active here, so it is let go first or scheduleSweep would wait on it.
            controller.sweepJob = null
            controller.scheduleSweep()
            return
        }

        val version = ++controller.counter
        val items = files.items
        controller.clock()
        val result = AdConfig2(version, items, files.folders, files.dirToMediaFiles, files.pathLookup, request.includeAll)
        // This must be read before nextSweep is reassigned on the next line.
        val isNew = request !== controller.nextSweep
        controller.nextSweep = request
        controller.lastSweep = snap.timestamp
        if (controller.pendingSweep === request) controller.pendingSweep = null
        val timestamps = controller.changeCache.staleTimestamps.values
        // This drops every stale entry whose stamp equals this request's timestamp.
        timestamps.removeAll { it == since }
        if (isNew && request.includeAll) {
            val now = System.currentTimeMillis()
            val db = PrefsHolder.store
                ?: throw UninitializedPropertyAccessException("lateinit property tinyDB has not been initialized")
            db.putLong("last_media_store_sync_ms", now)
            val keep = request.keep ?: emptySet()
            controller.changeCache.checkedPaths.retainAll(keep)

            // Report batches older than this sweep as repaired or still present
            val repairs = controller.rescanQueue
            val cutoff = request.timestamp
            val batches = repairs.batches
            // Only batches strictly older than the request are settled. Paths still in keep count
            // as present and the rest as repaired, and each outcome is reported only when its
            // count is above zero.
            val expired = batches.filter { it.timestamp < cutoff }
            if (expired.isNotEmpty()) {
                batches.removeAll(expired)
                for (batch in expired) {
                    val stillPresent = batch.paths.count { keep.contains(it) }
                    val repaired = batch.paths.size - stillPresent
                    val onOutcome = repairs.onOutcome
                    if (repaired > 0) onOutcome(RemovalReason.REPAIRED, repaired)
                    if (stillPresent > 0) onOutcome(RemovalReason.STILL_PRESENT, stillPresent)
                }
            }
        }
        VideoFileRemover.database = result
        VideoFileRemover.directoryDeleteStatus.postValue(ArrayList(files.folders))
        VideoFileRemover.fileDeleteStatus.postValue(ArrayList(items))
        for (listener in VideoFileRemover.listeners) listener(result)
        // Only the request matching syncRequest ends the loading state.
        if (controller.syncRequest === request) {
            controller.syncRequest = null
            controller.loadState = LoadState.LOADED
            VideoFileRemover.videoDeleteStatus.postValue(false)
            if (request.includeAll) {
                val source = controller.mediaSource
                if (source != null && !controller.errorReporter.tripped.get() && !controller.skipSweep() &&
                    request.files.isNotEmpty()
                ) {
                    val handle = SweepHandle(CancelFlag())
                    controller.lastSeenVersion = handle
                    // The sweep opens a scope in the change cache; events inside it are stamped.
                    controller.changeCache.depth++
                    // Sweeps wait for each other; the publish job stays free, so a change the
                    // sweep finds is published at once.
                    val previousJob = controller.scanJob
                    controller.scanJob = controller.scope.launch {
                        controller.sweepMissing(previousJob, handle, request, source)
                    }
                    return
                }
                controller.setStatus(SweepStatus.SWEEP_SKIPPED)
                return
            }
            // A request without includeAll is reported as QUERY_FAILED.
            controller.setStatus(SweepStatus.QUERY_FAILED)
        }
    }
}
