package repair

import android.content.ContentResolver
import app.dispatch2.CallbackDelegate
import app.library.CountdownCallback
import app.library.PathBatch2
import app.library.RemovalReason
import app.library.StorageVolumeRegistry
import app.report.ErrorReporter
import com.lantarix.pivideoplayer.helpers.AppExecutors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stale MediaStore rows (listed, but their file is gone from a volume that is not mounted as it
 * was) are handed to the media scanner, which updates or drops them. Each scanned batch is kept
 * with the time its scan ended; the next complete load settles it as repaired or still present.
 */
class StaleMediaRepairQueue(
    val resolverProvider: () -> ContentResolver,
    private val volumes: StorageVolumeRegistry,
    private val clock: () -> Long,
    val onOutcome: (RemovalReason, Int) -> Unit,
    val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    val gate: ErrorReporter,
) {
    /** Paths queued once; a path leaves this set only when its volume goes away. */
    val seen = HashSet<String>()
    val pending = ArrayDeque<String>()
    /** The paths of the batch being scanned now. */
    var activeItems: ArrayList<String>? = null
    /** Scanned batches waiting for the next complete load. */
    val batches = ArrayList<PathBatch2>()
    var job: Job? = null

    /** Scans every queued path, a batch at a time, until the queue is empty. */
    suspend fun uploadPending() {
        while (pending.isNotEmpty()) {
            val paths = ArrayList(pending)
            pending.clear()
            activeItems = paths
            val onVolume = withContext(dispatcher) { filterMounted(paths) }
            if (onVolume.isNotEmpty()) {
                val counter = AtomicInteger(onVolume.size)
                val done = CompletableDeferred<Unit>()
                CallbackDelegate(AppExecutors.getAppContext()).scanFiles(onVolume, CountdownCallback(counter, done, 1))
                // Returns once the scanner has answered for every path.
                done.await()
            }
            // Paths dropped meanwhile with their volume are not kept.
            val kept = activeItems ?: ArrayList()
            activeItems = null
            if (kept.isNotEmpty()) {
                batches.add(PathBatch2(clock(), kept))
            }
        }
    }

    /**
     * Keeps the paths on a mounted volume, in input order. Match results are cached per normalized
     * path; a duplicate input stays duplicated.
     */
    private fun filterMounted(paths: List<String>): ArrayList<String> {
        val cache = HashMap<String, Boolean>()
        val filtered = ArrayList<String>()
        for (path in paths) {
            val normalized = volumes.normalize(path)
            val matches = cache.getOrPut(normalized) { volumes.matches(normalized) }
            if (matches) {
                filtered.add(path)
            }
        }
        return filtered
    }

    /** A volume went away: its queued and scanned paths are dropped, and the drop is reported. */
    fun dropVolume(root: String) {
        val under: (String) -> Boolean = { p -> p.length > root.length && p.startsWith(root) && p[root.length] == '/' }
        // For root "/storage/A", "/storage/A/x.mp4" matches, but "/storage/AB/x.mp4" and
        // "/storage/A" itself do not. The set removes duplicates, so the reported count is the
        // number of distinct paths.
        val removed = pending.filter(under).toSet()
        if (removed.isNotEmpty()) {
            pending.removeAll(removed)
            seen.removeAll(removed)
            onOutcome(RemovalReason.DROPPED_VOLUME, removed.size)
        }
        activeItems?.removeAll(under)
        for (batch in batches) {
            batch.paths.removeAll(under)
        }
        // Runs after every batch's paths are filtered, so a batch emptied by that filtering is
        // caught in the same pass.
        batches.removeAll { it.paths.isEmpty() }
    }
}
