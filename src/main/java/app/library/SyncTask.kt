package app.library

import android.support.v4.media.session.b_2
import app.store.AppConfig
import com.google.android.gms.internal.measurement.P_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SyncTask(private val owner: LibraryScanController) {

    suspend fun run() {
        val controller = owner
        // pendingSweep takes priority over nextSweep; with neither set there is nothing to run.
        val request = controller.pendingSweep ?: controller.nextSweep ?: return
        val cache = controller.changeCache
        val since = request.timestamp
        val recent = LinkedHashMap<String, Long>()
        val stale = cache.staleTimestamps
        // Only entries stamped strictly after the request's timestamp count as changed.
        for (entry in stale.entries) if (entry.value > since) recent[entry.key] = entry.value
        // These are copies, so cache changes made while loadSnapshot runs on the other dispatcher
        // don't reach the snapshot.
        val changed = HashSet(recent.keys)
        val checked = HashSet(cache.checkedPaths)
        val known = HashSet(cache.knownPaths.keys)
        val unavailable = ArrayList(cache.unavailableRoots)
        val snap = PathStateSnapshot(cache.generation, changed, checked, known, unavailable)
        val files = withContext(controller.dispatcher) { controller.loadSnapshot(request, snap) }
            .also { controller.sweepToken = null }

        // The result is outdated if another sweep took over or the cache changed meanwhile
        if ((controller.pendingSweep ?: controller.nextSweep) !== request ||
            controller.changeCache.generation != snap.timestamp
        ) {
            // A stale result is never published; the sweep is scheduled again instead.
            controller.scheduleSweep()
            return
        }

        val version = ++controller.counter
        val items = files.files
        controller.clock()
        val result = ScanSnapshot(version, items, files.changes, files.byPath, files.byId, request.includeAll)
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
            val db = b_2.b
                ?: throw UninitializedPropertyAccessException("lateinit property tinyDB has not been initialized")
            db.putLong("last_media_store_sync_ms", now)
            val keep = request.keep ?: emptySet()
            controller.changeCache.checkedPaths.retainAll(keep)

            // Report batches older than this sweep as repaired or still present
            val repairs = controller.repairTracker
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
        AppConfig.latest = result
        AppConfig.media.l(ArrayList(items))
        for (listener in AppConfig.listeners) listener(result)
        // Only the request matching syncRequest ends the loading state.
        if (controller.syncRequest === request) {
            controller.syncRequest = null
            controller.status = LoadState.LOADED
            AppConfig.loading.l(false)
            if (request.includeAll) {
                val source = controller.mediaSource
                if (source != null && !controller.sweepGate.cancelled.get() && !controller.skipSweep() &&
                    request.files.isNotEmpty()
                ) {
                    val handle = P_2(CancelFlag(), 13)
                    controller.cancelHandle = handle
                    controller.changeCache.sweepCount++
                    val previousJob = controller.sweepJob
                    controller.sweepJob = controller.scope.launch {
                        controller.sweepMissing(previousJob, handle, request, source)
                    }
                    return
                }
                controller.dispatch(SweepStatus.SWEEP_SKIPPED)
                return
            }
            // A request without includeAll is reported as QUERY_FAILED.
            controller.dispatch(SweepStatus.QUERY_FAILED)
        }
    }
}
