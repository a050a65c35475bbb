/*
 * Holds process-wide library state: late-initialised collaborators that must be assigned before
 * first use, a scan-status LiveData starting at IDLE and exposed read-only through stateView, and
 * a set that limits failure logging.
 */
package app.library

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.report.ErrorReporter
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import pi.logger.LogHelper
import rescan.LibraryRescanner

internal object LibraryRegistry {
  lateinit var coordinator: LibraryScanController
  lateinit var volumeSource: StorageVolumeRegistry
  lateinit var probe: FileAccessChecker
  lateinit var scanController: LibraryRescanner

  val logTag: String = LogHelper.toLogTag("VideoLibrary")
  val loadState: MutableLiveData<ScanStatus> = MutableLiveData(ScanStatus.IDLE)
  val stateView: LiveData<ScanStatus> = loadState
  val pendingPaths: HashSet<String> = HashSet()

  fun newScanJob(root: String): ErrorReporter {
    return ErrorReporter(root)
  }

  fun latch(name: String): ErrorReporter = newScanJob(name)

  fun reportQueryFailure(cause: Throwable) {
    // add returns false for a class name already seen, so each exception type is logged only the
    // first time.
    if (pendingPaths.add(cause.javaClass.name)) {
      ExceptionLogger.logException(cause)
    }
  }
}
