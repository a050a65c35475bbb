/*
 * Starts each test from ListTests.library() and checks what a tap or a menu choice does on Home's
 * tabs or the folder screen. Results are read from the next started activity's intent or by
 * polling adapters through ActivityScenario. The last two tests inspect Glide's registry and
 * bitmap pool through Glide.get(app) without any screen.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.widget.ImageView
import android.support.v4.media.session.PrefsHolder
import androidx.test.core.app.ActivityScenario
import app.media.tracks.VideoMetaData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.ListTests.app
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil
import com.lantarix.pivideoplayer.ui.activity.ListTests.root
import com.lantarix.pivideoplayer.ui.activity.ListTests.row
import media.video.MediaStoreUriLoader
import media.video.VideoThumbFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The list jobs beyond listing: a folder tap, a row tap, the folder screen's sort menu, thumbnails. */
@RunWith(RobolectricTestRunner::class)
class ListJobsTest {

    @Before
    fun setUp() = ListTests.library()

    @Test
    fun aFolderTapOpensItsScreen() {
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val fragment = ListTests.foldersTab(scenario)
            // Folder rows take their clicks on folder_container.
            row(fragment.requireView(), fragment.adapter, 0).findViewById<android.view.View>(R.id.folder_container)!!.performClick()
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(VideosInsideFolderActivity::class.java.name, opened.component!!.className)
            // The extra must be the first folder's folderPath exactly as listed.
            assertEquals(fragment.adapter.currentList[0].folderPath, opened.getStringExtra("selected_folder_path"))
        }
    }

    @Test
    fun aRowTapPlaysTheListFromThatRow() {
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val fragment = ListTests.videosTab(scenario, 4)
            // The third row, at position 2, is tapped.
            row(fragment.requireView(), fragment.adapter, 2).performClick()
            var player: Intent? = null
            // The start may be posted, so this polls; the assignment inside the lambda carries the
            // intent out.
            idleUntil { player = shadowOf(app).nextStartedActivity; player != null }
            assertEquals(PlayerActivity::class.java.name, player!!.component!!.className)
            val queue = player!!.getParcelableArrayListExtra("playBackQueue", VideoMetaData::class.java)!!
            // The whole list is passed in adapter order, not only the tapped video.
            assertEquals(fragment.adapter.currentList.map { it.path }, queue.map { it.path })
            // The "Window" extra is the tapped position, 2, with -1 as the default if it is
            // missing.
            assertEquals(2, player!!.getIntExtra("Window", -1))
        }
    }

    @Test
    fun theSortMenuReordersTheFolderScreen() {
        // A sort order is stored before the screen opens, so the folder starts from a known order.
        PrefsHolder.store.putInt(1, "sortOrder")
        val intent = Intent(app, VideosInsideFolderActivity::class.java)
            .putExtra("selected_folder_path", File(root, "Movies").absolutePath + "/")
        ActivityScenario.launch<VideosInsideFolderActivity>(intent).use { scenario ->
            fun pick(id: Int) = scenario.onActivity { folder ->
                folder.onOptionsItemSelected(RoboMenuItem(R.id.action_sort))
                val popup = ShadowPopupMenu.getLatestPopupMenu()
                shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
            }
            // Titles are read through onActivity into a local, so polls run on the main thread.
            fun titles(): List<String> { var t = emptyList<String>(); scenario.onActivity { t = it.adapter.currentList.map { v -> v.title } }; return t }
            idleUntil { titles().size == 2 }
            // Sorting by duration is expected to list sunset before beach.
            pick(R.id.sort_duration)
            idleUntil { titles() == listOf("sunset.mp4", "beach.mp4") }
            // Choosing ascending then reverses the order, so the duration sort above ran
            // descending.
            pick(R.id.sort_ascending)
            idleUntil { titles() == listOf("beach.mp4", "sunset.mp4") }
        }
    }

    @Test
    fun aVideoRowShowsItsThumbnail() {
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val fragment = ListTests.videosTab(scenario, 4)
            // The thumbnail loads asynchronously, so this polls until the row's image view has a
            // drawable.
            idleUntil { row(fragment.requireView(), fragment.adapter, 0).findViewById<ImageView>(R.id.thumbnailView)!!.drawable != null }
        }
    }

    @Test
    fun glideRunsTheAppsModuleForVideoThumbnails() {
        val glide = Glide.get(app)
        val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)
        // The first loader registered for a MediaStore video URI must be the app's own.
        val loader = glide.registry.getModelLoaders(uri).first()
        assertTrue(loader is MediaStoreUriLoader)
        // The 96 by 54 size only serves to build load data, whose fetcher must be the video
        // thumbnail fetcher.
        assertTrue(loader.buildLoadData(uri, 96, 54, Options())!!.fetcher is VideoThumbFetcher)
        // The bitmap pool is capped at 64 MiB or less.
        assertTrue(glide.bitmapPool.maxSize <= 64L * 1024 * 1024)
    }
}
