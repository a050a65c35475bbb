package mediastorescan

import android.content.ContentResolver
import app.dispatch2.CallbackDelegate
import app.library.CleanupConfig
import app.library.CountdownCallback
import app.library.ScanMode
import app.library.ScanOutcome
import com.lantarix.pivideoplayer.helpers.AppExecutors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import rescan.LibraryScanner
import rescan.queryVideoIds
import java.util.concurrent.atomic.AtomicInteger

/**
 * The rescan on Android 10+: MediaStore's scanner is asked to scan each mounted volume's root,
 * which it does for the whole tree below it.
 */
class MediaStoreScanner(
    private val resolverProvider: () -> ContentResolver,
    private val mountedRoots: () -> Set<String>,
    private val ioDispatcher: CoroutineDispatcher,
) : LibraryScanner {

    override suspend fun load(uris: Set<String>): CleanupConfig {
        val roots = withContext(ioDispatcher) { ArrayList(mountedRoots()) }
        if (roots.isNotEmpty()) {
            val done = CompletableDeferred<Unit>()
            CallbackDelegate(AppExecutors.getAppContext()).scanFiles(roots, CountdownCallback(AtomicInteger(roots.size), done, 0))
            // Returns once the scanner has answered for every root.
            done.await()
        }
        val ids = withContext(ioDispatcher) { queryVideoIds(resolverProvider()) }
        return CleanupConfig(ScanOutcome.COMPLETED, ids, null)
    }

    override fun openSnapshot(): ScanMode = ScanMode.MEDIA_STORE
}
