package app.library

import app.store.AppConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

class QueryLoader(
    private val owner: LibraryScanController,
    private val query: ScanRequest,
    private val version: Long,
    private val cutoff: Long
) {
    suspend fun run() {
        val controller = owner
        val out = try {
            val source = controller.source
            withContext(source.dispatcher) { source.fetch(query) }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            controller.logger("query failed: $e")
            // The error is reported only for the latest version; the code then continues with
            // EMPTY.
            if (version == controller.lastVersion) controller.onError(e)
            EmptyOutcome.EMPTY
        }
        // Results for a superseded version are dropped.
        if (version != controller.lastVersion) return
        when (out) {
            is FilesOutcome -> {
                val files = out.files
                controller.syncRequest = PendingSweep(version, cutoff, files, true).also { controller.pendingSweep = it }
                controller.scheduleSweep()
            }
            EmptyOutcome.EMPTY -> {
                controller.isBusy = true
                // With no earlier sweep, an empty sweep still runs; otherwise the existing results
                // stay and the failure is reported.
                if (controller.nextSweep == null) {
                    controller.syncRequest =
                        PendingSweep(version, cutoff, emptyList(), false).also { controller.pendingSweep = it }
                    controller.scheduleSweep()
                    return
                }
                controller.status = LoadState.LOADED
                AppConfig.loading.l(false)
                controller.dispatch(SweepStatus.QUERY_FAILED)
            }
        }
    }
}
