package app.library

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import pi.logger.LogHelper
import rescan.LibraryRescanner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One scan run. startTime must be a SystemClock.elapsedRealtime reading, since the duration is
 * measured against ElapsedClockRefB.
 */
class RescanTask(
    private val handler: LibraryRescanner,
    val startTime: Long,
    val pendingIds: HashSet<Int>,
) {
    private val reported = AtomicBoolean(false)

    /**
     * Runs next to the scan and is cancelled as soon as the scan has returned.
     */
    private suspend fun watchdogBlock(handler: LibraryRescanner) {
        // Ten minutes, the same limit as the scan timeout. This only reports if run has not
        // cancelled the job by then.
        delay(600000L)
        if (!reported.compareAndSet(false, true)) return
        handler.onState(ScanStatus.IDLE)
        handler.onComplete(ScanStatus.FAILED)
    }

    /**
     * One-shot scan coroutine: runs the scan with a timeout, then reports the state,
     * a [ScanRecord] and, while the app is in the foreground, the completion status.
     */
    suspend fun run(scope: CoroutineScope) {
        val watchdog = scope.launch { watchdogBlock(handler) }

        val result =
            try {
                // A scan still running after ten minutes is reported as timed out.
                withTimeoutOrNull(600000L) {
                    scanPaths(handler, pendingIds)
                }
                    ?: CleanupConfig(ScanOutcome.TIMED_OUT, null, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handler.errorReporter.trip(e)
                CleanupConfig(ScanOutcome.FAILED, null, null)
            }

        // Cancelled before this run reports, so the watchdog's IDLE/FAILED cannot follow this
        // run's own result.
        watchdog.cancel()
        val watchdogReported = !reported.compareAndSet(false, true)
        handler.scheduledJob = null
        if (!watchdogReported) handler.onState(ScanStatus.IDLE)

        // Added/removed counts only exist for a completed scan that returned both sets.
        val ids = result.ids
        val paths = result.paths
        val counts =
            if (result.outcome ==
                ScanOutcome.COMPLETED ||
                result.outcome == ScanOutcome.COMPLETED_SWEEP_TRUNCATED ||
                result.outcome == ScanOutcome.COMPLETED_WALK_TRUNCATED
            ) {
                paths?.let { scanned ->
                    ids?.let { pending ->
                        val added = pending.count { it !in scanned }
                        val removed = scanned.count { it !in pending }
                        added to removed
                    }
                }
            } else {
                null
            }

        // Both readings share the elapsed-realtime clock, e.g. a start of 5000 and a current
        // reading of 12500 give 7500 ms.
        val durationMs = ElapsedClockRefB() - startTime
        val record =
            ScanRecord(
                mode = handler.storageLoader.openSnapshot(),
                outcome = result.outcome,
                elapsedMs = durationMs,
                scannedCount = counts?.first,
                changedCount = counts?.second,
            )

        handler.onResult(record)

        LogHelper.logInfo(LibraryRegistry.logTag, "rescan ${handler.storageLoader.openSnapshot().value} ${result.outcome.value} in $durationMs ms")

        // The completion status is only reported while the app is at least started.
        if (!watchdogReported && ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Truncated sweeps and walks still count as complete.
            handler.onComplete(if (result.outcome == ScanOutcome.COMPLETED ||
                result.outcome == ScanOutcome.COMPLETED_SWEEP_TRUNCATED || result.outcome == ScanOutcome.COMPLETED_WALK_TRUNCATED) {
                ScanStatus.COMPLETE
            } else {
                ScanStatus.FAILED
            })
        }
    }
}
