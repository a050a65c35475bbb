package app.media4

import app.library.FileState
import java.util.concurrent.ExecutorService

/**
 * The availability check made when a list row is tapped: [probeAccess] reads the file's state on
 * [probeExecutor]; back on the main thread ([mainRunner]) the state goes to [onProbeFinished] (the
 * library) and then to the tap's own result handler.
 */
class TapProbe(
    val probeAccess: (String) -> FileState,
    val probeExecutor: ExecutorService,
    val mainRunner: (Runnable) -> Unit,
    val onProbeFinished: (String, FileState) -> Unit,
) {
    fun probe(path: String, onResult: (FileState) -> Unit) {
        probeExecutor.execute {
            // A probe that fails (a security error, say) says nothing about the file.
            val state = try {
                probeAccess(path)
            } catch (e: Exception) {
                FileState.UNKNOWN
            }
            mainRunner(Runnable {
                onProbeFinished(path, state)
                onResult(state)
            })
        }
    }
}
