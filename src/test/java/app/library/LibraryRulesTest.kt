/*
 * Checks the library's pure rules under Robolectric. LibraryListsBuilder turns videos and a
 * PathStateSnapshot into folders, a per-directory map, a filtered item list and a lookup keyed by
 * id-derived fields. DirectoryWalker scans real files under the emulated external storage.
 * StorageVolumeRegistry normalizes paths and matches them against a registered mounted volume.
 */
package app.library

import android.app.Application
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.test.core.app.ApplicationProvider
import app.model.MediaItem
import com.lantarix.pivideoplayer.medialibrary.DirectoryWalker
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the lists rest on: folder grouping and the mounted-volume path filter. */
@RunWith(RobolectricTestRunner::class)
// VideoApplication does not build yet; the lead removes this once it does.
class LibraryRulesTest {

    /**
     * The name is the last path segment, and the size and the last number grow with the id; for id
     * 3 these give the values 1003 and 30.
     */
    private fun video(id: Int, path: String) = MediaItem(id, path.substringAfterLast('/'), path, 1000L + id, "0", 10L * id)

    @Test
    fun videosAreGroupedByTheirFolderLeavingOutExcludedPaths() {
        val items = listOf(
            video(1, "/s/Movies/a.mp4"), video(2, "/s/movies/b.mp4"), video(3, "/s/Movies/c.mp4"),
            video(4, "/s/Ext/d.mp4"), video(5, "/s/Extra/e.mp4"), video(6, "/s/DCIM/Camera/f.mp4"),
            video(7, "/s/Movies/stale.mp4"), video(8, "/s/Movies/gone.mp4"), video(9, "/s/Movies/deleted.mp4"),
        )
        // Each of the three sets drops one Movies video (ids 7, 8 and 9), and "/s/Ext" excludes
        // paths under that folder.
        val snapshot = PathStateSnapshot(1L, setOf("/s/Movies/stale.mp4"), setOf("/s/Movies/gone.mp4"),
            setOf("/s/Movies/deleted.mp4"), listOf("/s/Ext"))

        val lists = LibraryListsBuilder.build(items, snapshot)

        // "/s/Ext" leaves out "/s/Ext/d.mp4" but not "/s/Extra/e.mp4"; names sort ignoring case, then exactly.
        assertEquals(listOf("Camera", "Extra", "Movies", "movies"), lists.folders.map { it.folderName })
        // "/s/movies/b.mp4" is missing because folder keys keep case, so "/s/movies/" is a
        // separate entry.
        assertEquals(listOf("/s/Movies/a.mp4", "/s/Movies/c.mp4"), lists.dirToMediaFiles["/s/Movies/"]!!.videos.map { it.path })
        // Ids 4 (under "/s/Ext") and 7, 8 and 9 (named in the snapshot) are left out.
        assertEquals(listOf(1, 2, 3, 5, 6), lists.items.map { it.id })
        // For id 3 the key is 10*3, then 1000+3, then the name, joined by '#': "30#1003#c.mp4".
        assertEquals(3, lists.pathLookup["30#1003#c.mp4"]!!.id)
    }

    @Test
    fun theFileWalkFindsVideosButNotHiddenNomediaOrAlreadyListedOnes() {
        val root = Environment.getExternalStorageDirectory()
        // Creates the missing parent folders and writes one byte, so every path exists as a real
        // file.
        fun file(path: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText("x") }
        val found = file("Movies/a.mp4")
        val listed = file("Movies/listed.mp4")
        file("Movies/notes.txt")
        file("Movies/.hidden.mp4")
        file("Private/.nomedia")
        file("Private/b.mp4")
        file("Android/data/app/c.mp4")
        val nested = file("DCIM/Android/d.mkv")

        // The second argument names paths already known; listed.mp4 is among them and is expected
        // to be skipped.
        val batch = DirectoryWalker().walk(listOf(root.absolutePath), setOf(listed.canonicalPath), { false })

        // Only a.mp4 and d.mkv are found. The .txt file, the dot-file, the folder holding .nomedia
        // and Android/data are all skipped, yet an Android folder under DCIM is still walked.
        assertEquals(setOf(found.canonicalPath, nested.canonicalPath), (batch.paths as List<*>).toSet())
        assertFalse(batch.truncated)
    }

    @Test
    fun onlyPathsOnAMountedVolumePassThePathFilter() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val root = Environment.getExternalStorageDirectory()
        // Registers one mounted primary emulated volume whose path is the external storage root.
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolume("emulated;0", root, root, "Internal storage", true, false, true, false, false, 0L,
                UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED))
        val volumes = StorageVolumeRegistry(app)
        val rootPath = root.absolutePath

        // normalize collapses the double slash and drops the trailing slash.
        assertEquals("$rootPath/Movies/a.mp4", volumes.normalize("$rootPath//Movies/a.mp4/"))
        assertTrue(volumes.matches(volumes.normalize("$rootPath/Movies/a.mp4")))
        assertTrue(volumes.matches(rootPath))
        // The path shares the root's string prefix but lies outside it, so matching must compare
        // whole path segments.
        assertFalse(volumes.matches("${rootPath}x/a.mp4"))
        assertEquals(rootPath, volumes.longestMatchingRoot("$rootPath/Movies/a.mp4"))
    }
}
