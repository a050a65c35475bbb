package app.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.report.ErrorReporter
import app.work.CrashReportHandler
import pi.logger.LogHelper

internal object LibraryRegistry {
  /**
   * These must be assigned before first read, or an UninitializedPropertyAccessException is
   * thrown.
   */
  lateinit var coordinator: LibraryScanController
  lateinit var volumes: StorageVolumeRegistry
  lateinit var accessChecker: FileAccessChecker
  lateinit var rescan: CrashReportHandler

  val logTag: String = LogHelper.toLogTag("VideoLibrary")
  val stateLiveData: MutableLiveData<ScanStatus> = MutableLiveData(ScanStatus.IDLE)
  /**
   * Observers get this read-only view, which starts at IDLE.
   */
  val stateView: LiveData<ScanStatus> = stateLiveData
  val pendingPaths: HashSet<String> = HashSet()

  fun newScanJob(root: String): ErrorReporter<String> {
    return ErrorReporter<String>(RootPathPredicate(root, 4))
  }
}
