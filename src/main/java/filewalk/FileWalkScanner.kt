package filewalk

import android.content.ContentResolver
import app.dispatch2.CallbackDelegate
import app.library.CleanupConfig
import app.library.CountdownCallback
import app.library.PathBatch
import app.library.ScanMode
import app.library.ScanOutcome
import com.lantarix.pivideoplayer.helpers.AppExecutors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import rescan.LibraryScanner
import rescan.queryVideoIds
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

/**
 * The rescan before Android 10: the mounted volumes are walked for video files MediaStore does
 * not list yet, and those are handed to the media scanner.
 */
class FileWalkScanner(
    private val walk: (Collection<String>, Set<String>, () -> Boolean) -> PathBatch,
    private val resolverProvider: () -> ContentResolver,
    private val mountedRoots: () -> Set<String>,
    private val ioDispatcher: CoroutineDispatcher,
) : LibraryScanner {

    override suspend fun load(uris: Set<String>): CleanupConfig {
        val batch = withContext(ioDispatcher) {
            val context = coroutineContext
            // The walk stops early once this coroutine is cancelled.
            walk(mountedRoots(), uris, { !context.isActive })
        }
        val paths = batch.paths as List<String>
        if (paths.isNotEmpty()) {
            val done = CompletableDeferred<Unit>()
            CallbackDelegate(AppExecutors.getAppContext()).scanFiles(paths, CountdownCallback(AtomicInteger(paths.size), done, 0))
            // Returns once the scanner has answered for every new file.
            done.await()
        }
        val ids = withContext(ioDispatcher) { queryVideoIds(resolverProvider()) }
        return CleanupConfig(if (batch.truncated) ScanOutcome.COMPLETED_WALK_TRUNCATED else ScanOutcome.COMPLETED, ids, null)
    }

    override fun openSnapshot(): ScanMode = ScanMode.FILE_WALK
}
