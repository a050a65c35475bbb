package rescan

import app.library.CleanupConfig
import app.library.ElapsedClockRefB
import app.library.LibraryRegistry
import app.library.PromptState
import app.library.RescanTask
import app.library.ScanRecord
import app.library.ScanStatus
import app.report.ErrorReporter
import app.video.data.VideoFileRemover
import common.StateCell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pi.logger.LogHelper

/**
 * The rescan that settings ask for: the scanner looks for videos MediaStore does not list yet,
 * then the library is reloaded. One scan runs at a time.
 */
class LibraryRescanner(
    private val sweepTrigger: () -> Unit,
    val storageLoader: LibraryScanner,
    private val scope: CoroutineScope,
    private val isAccessGranted: () -> Boolean,
    val onState: (ScanStatus) -> Unit,
    val onResult: (ScanRecord) -> Unit,
    /** The last rescan's completion, COMPLETE or FAILED; IDLE before the first. */
    val completion: StateCell<ScanStatus>,
) {
    val errorReporter = ErrorReporter("LibraryRescanController")
    var scheduledJob: Job? = null
    /** ASKED while the settings screen waits for the full-access grant a rescan needs. */
    val promptHolder = StateCell(PromptState.NONE)

    /**
     * Starts a rescan unless one runs, storage access is missing or an earlier scan failed. The
     * ids of the last snapshot are what MediaStore listed before it.
     */
    fun startScan(userInitiated: Boolean) {
        if (scheduledJob != null || !isAccessGranted() || errorReporter.tripped.get()) return
        LogHelper.logInfo(LibraryRegistry.logTag, "startScan(userInitiated=$userInitiated)")
        val listed = VideoFileRemover.database?.videos.orEmpty()
        val pendingIds = listed.mapTo(HashSet()) { it.id }
        onState(ScanStatus.SCANNING)
        val startTime = ElapsedClockRefB()
        scheduledJob = scope.launch {
            RescanTask(this@LibraryRescanner, startTime, pendingIds).run(this)
            // MediaStore now holds what the scan found, so the library reads it again.
            sweepTrigger()
        }
    }

    /** Scans, skipping the paths the last snapshot lists; returns the ids listed after and before. */
    suspend fun scan(pendingIds: HashSet<Int>): CleanupConfig {
        val knownPaths = VideoFileRemover.database?.videos.orEmpty().mapTo(HashSet()) { it.path }
        val loaded = storageLoader.load(knownPaths)
        return CleanupConfig(loaded.outcome, loaded.ids, pendingIds)
    }

    fun onComplete(status: ScanStatus) {
        completion.value = status
    }
}
