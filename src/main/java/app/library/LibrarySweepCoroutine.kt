/*
 * Runs one availability sweep over a published query result and feeds its findings back into the
 * controller. It waits for the previous job, builds a SweepRequest from the query files, limits
 * and already-scanned paths, runs the checker on the scan dispatcher, applies the results and
 * reports a SweepEvent. Waiters are completed only while this handle is still the controller's
 * current one.
 */
package app.library

import app.media2.SweepRequest
import app.settings.CachedSettings
import availability.AvailabilityChecker
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class LibrarySweepCoroutine(
    private val scope: Job?,
    private val controller: LibraryScanController,
    private val holder: SweepHandle,
    private val syncRequest: SyncRequest,
    private val shared: AvailabilityChecker,
) {

    suspend fun run() {
        // Joining first means this sweep starts only after the previous one has ended.
        scope?.join()
        var settings: CachedSettings? = controller.cachedSettings
        // Cached settings only apply to the sweep that is still current
        if (controller.lastSeenVersion !== holder) {
            settings = null
        }
        holder.settings = settings
        // The reason is settings when cached settings apply, otherwise reload after any earlier
        // sweep and first_load for the first; reloaded is set right after.
        val reason = if (settings != null) "settings" else (if (controller.reloaded) "reload" else "first_load")
        controller.reloaded = true
        // Every result of this sweep carries the sequence number taken when its load started.
        val scanToken = syncRequest.timestamp
        // Without settings, the count left by the last incomplete sweep is reused with a 25000 ms
        // timeout.
        val targetedCount: Int? = if (settings != null) settings.count else controller.lastCount
        val settles: Long = if (settings != null) settings.timeout else 25_000L
        val changedPaths = controller.changeCache.knownPaths.keys
        // Paths stamped by markScanned are copied into skipPaths so the checker leaves them out.
        val threadScanSet: HashSet<String> = HashSet(changedPaths)
        val cancelFlag = holder.flag
        val sweepRequest = SweepRequest()
        sweepRequest.items = syncRequest.files
        sweepRequest.token = scanToken
        sweepRequest.targetCount = targetedCount
        sweepRequest.timeoutMillis = settles
        sweepRequest.skipPaths = threadScanSet
        sweepRequest.cancelFlag = cancelFlag
        var sweepResult: ScanResult?
        try {
            // Cancellation is rethrown so the coroutine stops; any other failure is reported and
            // handled like a missing result.
            sweepResult = withContext(controller.scanDispatcher) { shared.sweep(sweepRequest) }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (exception: Exception) {
            controller.errorReporter.trip(exception)
            sweepResult = null
        }
        // The handle is cleared only if still current, since a newer load may have replaced it.
        val versionMatches = controller.lastSeenVersion === holder
        if (versionMatches) {
            controller.lastSeenVersion = null
        }
        val tracker = controller.changeCache
        // With no result nothing is applied, but the tracker scope is still left.
        if (sweepResult == null) {
            tracker.leaveScope()
            if (versionMatches) {
                controller.setStatus(SweepStatus.SWEEP_SKIPPED)
            }
            return
        }
        val results = sweepResult.results
        val changed = controller.applyResults(results)
        tracker.leaveScope()
        val retried = sweepResult.code ?: sweepRequest.targetCount
        val currentSettings = holder.settings
        val duration = sweepResult.durationMillis
        val outcome = sweepResult.outcome
        // A cancelled sweep under the still-cached settings saves progress: timeout 60000 minus
        // duration 15000 leaves 45000 ms for the next try. Otherwise lastCount is kept only when
        // the sweep did not complete.
        if (currentSettings != null && currentSettings === controller.cachedSettings && outcome == SweepOutcome.CANCELLED) {
            currentSettings.count = retried
            currentSettings.timeout -= duration
        } else {
            controller.lastCount = if (outcome != SweepOutcome.COMPLETED) retried else null
        }
        val logMsg = "sweep " + reason + " " + outcome + " scanned=" + sweepResult.count + " changed=" + changed.changed + " in " + duration + " ms"
        controller.logger(logMsg)
        var state1Count = 0
        var state2Count = 0
        var state3Count = 0
        var state4Count = 0
        // Ordinals 1 to 4 are tallied; ordinal 0 is not counted.
        for (entry in results.values) {
            when (entry.availability.ordinal) {
                1 -> state1Count++
                2 -> state2Count++
                3 -> state3Count++
                4 -> state4Count++
            }
        }
        val event = SweepEvent(
            reason,
            sweepResult.outcome,
            sweepResult.count,
            state1Count,
            state2Count,
            state3Count,
            state4Count,
            sweepResult.durationMillis,
            changed.changed,
        )
        controller.onCompleted(event)
        if (versionMatches) {
            // Ordinal 3 counts as truncated only while access is granted; otherwise the load is
            // denied.
            when (outcome.ordinal) {
                0 -> controller.setStatus(SweepStatus.SWEPT)
                1, 2 -> controller.setStatus(SweepStatus.SWEEP_TRUNCATED)
                3 -> if (controller.isAccessGranted()) controller.setStatus(SweepStatus.SWEEP_TRUNCATED) else controller.denyLoad()
            }
        }
    }
}
