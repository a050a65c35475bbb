package availability

import app.library.FileAccessChecker
import app.library.ScanResult
import app.library.SweepOutcome
import app.library.TimedAvailability
import app.media2.SweepRequest
import kotlinx.coroutines.yield

/**
 * The availability sweep: probes each listed video's file, stamping every result with the
 * request's token. A path whose volume root is not mounted now counts as on a stale root.
 */
class AvailabilityChecker(
    private val probe: FileAccessChecker,
    private val mountedRoots: () -> Set<String>,
    private val clock: () -> Long,
) {

    /**
     * Scans the request's items from where an earlier sweep stopped, yielding every 100 scans.
     * A SecurityException ends the sweep with PERMISSION_LOST.
     */
    suspend fun sweep(request: SweepRequest): ScanResult {
        val startedAt = clock()
        val mounted = mountedRoots()
        val isStaleRoot: (String) -> Boolean = { root -> root !in mounted }
        val entries = HashMap<String, TimedAvailability>()
        var outcome = SweepOutcome.COMPLETED
        var lastItemId: Int? = null
        var scannedCount = 0
        val resumeAfterId = request.targetCount
        var index = if (resumeAfterId != null) {
            // Resume starts at the first item whose id is greater than resumeAfterId, and if no
            // item qualifies the loop never runs and the sweep reports COMPLETED with a null
            // lastItemId. For example, ids 3, 5, 8 with resumeAfterId 5 start at index 2.
            val found = request.items.indexOfFirst { it.id > resumeAfterId }
            if (found >= 0) found else request.items.size
        } else {
            0
        }
        try {
            val count = request.items.size
            while (index < count) {
                // Cancellation is checked before the time budget, and both are checked before each
                // item, so a budget of 0 truncates before anything is scanned.
                if (request.cancelFlag.cancelled) {
                    outcome = SweepOutcome.CANCELLED
                    break
                }
                val elapsed = clock() - startedAt
                if (elapsed >= request.timeoutMillis) {
                    outcome = SweepOutcome.TRUNCATED
                    break
                }
                val item = request.items[index]
                // Items in the request's skip set are not probed.
                if (!request.skipPaths.contains(item.path)) {
                    val key = item.path
                    val state = probe.checkAccess(key, isStaleRoot)
                    // A repeated path replaces the earlier entry while scannedCount still counts
                    // both scans.
                    entries[key] = TimedAvailability(state, request.token)
                    scannedCount++
                    if (scannedCount % 100 == 0) {
                        yield()
                    }
                }
                // lastItemId advances only after an item is handled, so a SecurityException thrown
                // during scan leaves it on the previous item. Skipped items still advance it, so a
                // later resume does not revisit them.
                lastItemId = item.id
                index++
            }
        } catch (e: SecurityException) {
            outcome = SweepOutcome.PERMISSION_LOST
        }
        val elapsed = clock() - startedAt
        return ScanResult(entries, outcome, lastItemId, scannedCount, elapsed)
    }
}
