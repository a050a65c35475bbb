/*
 * Builds the library's objects by hand on a Robolectric app whose media provider holds sample
 * videos. It waits for the first load to publish three of them, deletes one file on disk, and runs
 * the row-tap probe on that path. It then checks three outcomes: the probe's answer, the
 * coordinator's exclusion and the published list. The registry, preference and executor objects
 * are process-wide statics that the constructors and the probe read, so they are set before the
 * coordinator is built.
 */
package app.media4

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Environment
import android.os.SystemClock
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.support.v4.media.session.PrefsHolder
import androidx.test.core.app.ApplicationProvider
import app.library.ChangeCause
import app.library.FileAccessChecker
import app.library.FileState
import app.library.LibraryRegistry
import app.library.LibraryScanController
import app.library.MediaStoreQuery
import app.library.StorageVolumeRegistry
import app.storage.TinyDB
import app.video.data.VideoFileRemover
import availability.AvailabilityChecker
import com.android.providers.media.MediaProvider
import com.lantarix.pivideoplayer.helpers.AppExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repair.StaleMediaRepairQueue
import java.util.concurrent.Executors
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil

/**
 * A tap on a list row checks the video's file first: a file gone behind the app's back is not
 * played, and the library drops it from the lists.
 */
@RunWith(RobolectricTestRunner::class)
class TapProbeTest {

    @After
    fun tearDown() {
        // Clears the static snapshot so a later test in the same sandbox does not start with this
        // test's library.
        VideoFileRemover.database = null
    }


    @Test
    fun aTappedVideoWhoseFileIsGoneIsDroppedFromTheLists() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // Granted before any load starts, so a permission check made during the load already sees
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        AppExecutors.appContext = app
        // Named packageName + "_preferences", the file Android's default shared preferences use,
        // so code reading the defaults sees this store.
        PrefsHolder.tinyDB = TinyDB().apply { preferences = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE) }
        val root = Environment.getExternalStorageDirectory()
        // Gives the storage manager one mounted volume rooted at the external storage directory,
        // the root the sample files are written under.
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolume("emulated;0", root, root, "Internal storage", true, false, true, false, false, 0L,
                UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED))
        // Registered under the "media" authority, so the app's content resolver queries reach this
        // provider.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        // Three files come back here, matching the size of 3 the load is waited for below.
        val files = MediaProvider.addSampleVideos(app.contentResolver, root, javaClass.getResourceAsStream("/media/sample.mp4")!!.readBytes(), 1000L)
        // The library as VideoApplication.onCreate wires it (no rescanner or volume receiver here).
        val clock = { SystemClock.elapsedRealtime() }
        // One thread shared by the repair queue and the coordinator, so their background work
        // never overlaps.
        val sweepDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        LibraryRegistry.volumeSource = StorageVolumeRegistry(app)
        // Follows the volume source line: the checker receives whatever the registry holds at this
        // moment.
        LibraryRegistry.probe = FileAccessChecker(LibraryRegistry.volumeSource)
        // SupervisorJob keeps one failed child coroutine from cancelling the queue's other work.
        val repairQueue = StaleMediaRepairQueue({ app.contentResolver }, LibraryRegistry.volumeSource, clock, { _, _ -> },
            CoroutineScope(SupervisorJob() + Dispatchers.Main), sweepDispatcher, LibraryRegistry.latch("StaleMediaRepairQueue"))
        LibraryRegistry.coordinator = LibraryScanController(MediaStoreQuery(app), { true }, Dispatchers.Main, Dispatchers.Default,
            LibraryRegistry::reportQueryFailure, clock, LibraryRegistry.volumeSource, repairQueue, { false },
            AvailabilityChecker(LibraryRegistry.probe, LibraryRegistry.volumeSource::mountedRoots, clock), sweepDispatcher,
            LibraryRegistry.latch("LibrarySweeper"), { })
        // Returns a handle whose isCompleted is polled below.
        val loaded = LibraryRegistry.coordinator.ensureLoaded(ChangeCause.SCREEN_STARTED, false)
        // Both conditions are needed: completion alone does not prove the three videos were
        // published.
        idleUntil { loaded.isCompleted && VideoFileRemover.fileDeleteStatus.value?.size == 3 }
        val gone = files[0]
        // Only the file on disk goes; the provider's row for it remains, so the next load would
        // still list it.
        gone.delete()

        var answer: FileState? = null
        // The answer arrives through the callback, possibly later, hence the wait that follows.
        SharedResourceFactory.PROBE_SETUP().probe(gone.absolutePath) { answer = it }
        idleUntil { answer != null }

        assertEquals(FileState.UNAVAILABLE, answer)
        assertTrue(LibraryRegistry.coordinator.isExcluded(gone.absolutePath))
        // Dropping the path from the published list can lag behind the exclusion, so it is polled
        // rather than asserted at once.
        idleUntil { VideoFileRemover.fileDeleteStatus.value?.none { it.path == gone.absolutePath } == true }
    }
}
