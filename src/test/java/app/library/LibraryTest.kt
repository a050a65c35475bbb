package app.library

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import android.support.v4.media.session.PrefsHolder
import androidx.test.core.app.ApplicationProvider
import app.analytics.EventManager
import app.video.data.VideoFileRemover
import app.wrapper.RateUsConfig
import app.wrapper.RemoteConfigDefaults
import com.android.providers.media.MediaProvider
import com.lantarix.pivideoplayer.medialibrary.DirectoryWalker
import common.StateCell
import filewalk.FileWalkScanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import rescan.LibraryRescanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.io.File
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil

/** Lets MediaScannerConnection.scanFile run the framework's own code, which asks the media provider to scan. */
@Implements(MediaScannerConnection::class)
class ShadowFrameworkMediaScanner

/**
 * The library under Robolectric as VideoApplication.onCreate wires it: the media provider stand-in holds three
 * real videos under the emulated external storage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFrameworkMediaScanner::class])
class LibraryTest {
    private lateinit var app: Application
    private lateinit var root: File
    private lateinit var files: List<File>
    private var totalVideos = -1
    private var checksDisabled = false

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        root = Environment.getExternalStorageDirectory()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolume("emulated;0", root, root, "Internal storage", true, false, true, false, false, 0L,
                UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED))
        // A device's volume is there before the app starts: the library's first step reads the volumes again.
        LibraryRegistry.coordinator.sweep()
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        val clip = javaClass.getResourceAsStream("/media/sample.mp4")!!.readBytes()
        files = MediaProvider.addSampleVideos(app.contentResolver, root, clip, 1000L)
        // The app's count publisher reports to analytics; this one reports to the test.
        VideoFileRemover.listeners.add(ScanState { count -> totalVideos = count }::onPublished)
    }

    /** The remote flag media_availability_checks_disabled turned on, once the app's start has set Remote Config up. */
    private fun disableAvailabilityChecks() {
        idleUntil { PrefsHolder.isInitialized && !PrefsHolder.store.prefs.getBoolean("is_first_time", true) }
        val set = RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(
            RemoteConfigDefaults.defaults + ("media_availability_checks_disabled" to true))
        idleUntil { set.isComplete }
        check(RateUsConfig.isMediaAvailabilityChecksDisabled())
        checksDisabled = true
    }

    @After
    fun tearDown() {
        // Remote Config outlives the test here: the flag goes back to its default.
        if (checksDisabled) {
            val reset = RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.defaults)
            idleUntil { reset.isComplete }
        }
        VideoFileRemover.listeners.clear()
        VideoFileRemover.database = null
    }


    private fun listedPaths(): Set<String> = VideoFileRemover.fileDeleteStatus.value.orEmpty().map { it.path }.toSet()

    /** HomeActivity.onStart's load, then a screen listening to the library. */
    private fun load(force: Boolean = false): Deferred<SweepStatus> {
        val loaded = LibraryRegistry.coordinator.ensureLoaded(ChangeCause.SCREEN_STARTED, force)
        idleUntil { loaded.isCompleted }
        return loaded
    }

    @Test
    fun loadPublishesTheProvidersVideosAndFolders() {
        val loaded = load()
        idleUntil { VideoFileRemover.fileDeleteStatus.value != null && VideoFileRemover.directoryDeleteStatus.value != null }

        assertEquals(SweepStatus.SWEPT, loaded.getCompleted())
        assertEquals(files.map { it.absolutePath }.toSet(), listedPaths())
        assertEquals(listOf("Camera", "Download", "Movies"), VideoFileRemover.directoryDeleteStatus.value!!.map { it.folderName })
        assertEquals(File(root, "Movies").absolutePath + "/", VideoFileRemover.database!!.folderCache.keys.single { it.endsWith("Movies/") })
        assertEquals(3, totalVideos)
    }

    @Test
    fun aFileDeletedBehindTheAppsBackIsDroppedAtTheNextLoad() {
        load()
        files[0].delete()

        val reloaded = load(force = true)
        idleUntil { listedPaths().size == 2 }

        assertEquals(SweepStatus.SWEPT, reloaded.getCompleted())
        assertEquals(files.drop(1).map { it.absolutePath }.toSet(), listedPaths())
        assertEquals(listOf("Camera", "Download"), VideoFileRemover.directoryDeleteStatus.value!!.map { it.folderName })
        assertEquals(2, totalVideos)
    }

    @Test
    fun aDeletedFileStaysListedWhileAvailabilityChecksAreDisabled() {
        disableAvailabilityChecks()
        files[0].delete()

        val loaded = load()

        assertEquals(SweepStatus.SWEEP_SKIPPED, loaded.getCompleted())
        assertEquals(files.map { it.absolutePath }.toSet(), listedPaths())
    }

    @Test
    fun aMediaStoreChangeReloadsTheLibraryForAListeningScreen() {
        LibraryRegistry.coordinator.listeners.add(this)
        load()
        val added = File(root, "Movies/added.mp4").apply { writeBytes(files[0].readBytes()) }

        MediaProvider.addVideo(app.contentResolver, added, 1000L)
        idleUntil { listedPaths().size == 4 }

        assertEquals(4, totalVideos)
    }

    @Test
    fun anUnmountedVolumeLeavesTheListsAndComesBackWhenMounted() {
        LibraryRegistry.coordinator.listeners.add(this)
        load()

        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(root)))
        idleUntil { listedPaths().isEmpty() }
        // The broadcast is reported with the volume's type and how many listed videos it held.
        val reported = { ShadowLog.getLogsForTag(EventManager.TAG).map { it.msg }.filter { it.startsWith("event=storage_volume_event ") } }
        idleUntil { reported().isNotEmpty() }
        assertEquals("event=storage_volume_event props={action=unmounted, volume_type=primary, videos_bucket=1_50, was_playing=false}",
            reported().single())
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)))
        idleUntil { listedPaths().size == 3 }
        // Back on the mounted volume, a row MediaStore drops leaves the lists too.
        files[1].delete()
        app.contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(files[1].absolutePath))
        idleUntil { listedPaths().size == 2 }
        assertEquals(setOf(files[0].absolutePath, files[2].absolutePath), listedPaths())
    }

    @Test
    fun theSettingsRescanFindsANewVideoAndReloads() {
        load()
        // A video copied to storage that MediaStore has not scanned yet.
        val copied = File(root, "Download/copied.mp4").apply { writeBytes(files[0].readBytes()) }

        LibraryRegistry.scanController.startScan(true)
        idleUntil { copied.absolutePath in listedPaths() }

        assertEquals(4, totalVideos)
        assertEquals(ScanStatus.IDLE, LibraryRegistry.loadState.value)
    }

    @Test
    fun beforeAndroid10TheSettingsRescanWalksTheFilesAndReloads() {
        // The host runs SDK 35 only: VideoApplication's rescanner for older versions, built as its else branch builds it.
        val walker = DirectoryWalker()
        val app = app
        LibraryRegistry.scanController = LibraryRescanner({ LibraryRegistry.coordinator.requestSweep() },
            FileWalkScanner(walker::walk, { app.contentResolver }, LibraryRegistry.volumeSource::mountedRoots, Dispatchers.IO),
            CoroutineScope(SupervisorJob() + Dispatchers.Main), { true }, LibraryRegistry.loadState::setValue, { },
            StateCell(ScanStatus.IDLE))
        load()
        val copied = File(root, "Movies/walked.mp4").apply { writeBytes(files[0].readBytes()) }

        LibraryRegistry.scanController.startScan(true)
        idleUntil { copied.absolutePath in listedPaths() }

        assertEquals(4, totalVideos)
    }

    @Test
    fun aChangeWhileTheListsAreBuiltIsPublishedToo() {
        load()
        shadowOf(Looper.getMainLooper()).idle()
        val coordinator = LibraryRegistry.coordinator
        // Deleted here: the publish job starts building the lists without this video...
        coordinator.markScanned(listOf(files[0].absolutePath))
        shadowOf(Looper.getMainLooper()).runOneTask()
        shadowOf(Looper.getMainLooper()).runOneTask()
        // ...and a second deletion comes while it builds them.
        coordinator.markScanned(listOf(files[1].absolutePath))

        idleUntil { listedPaths() == setOf(files[2].absolutePath) }
    }
}
