/*
 * Robolectric tests that fill the media provider with videos and check what the folder screen and
 * both search paths list. Before each test, setUp grants video read access, creates MediaProvider
 * under the "media" authority and adds the sample videos plus Movies/sunset.mp4 beneath external
 * storage. The screens fill their lists asynchronously, so each check is polled with
 * ListTests.idleUntil, which idles the main looper until the condition holds or 20 seconds pass.
 * Activity state is read inside scenario.onActivity, which runs on the main thread.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceNotifier
import app.videolist.SearchDialogFragment
import com.android.providers.media.MediaProvider
import com.lantarix.pivideoplayer.R
import flags.FeatureFlagUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil

/** The folder screen lists the videos of its folder; the search screen finds videos by title. */
@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val root = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // Both permissions are granted so that read access holds whether the simulated SDK level
        // checks the newer video permission or the older storage one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The provider must exist before the videos below are added through the content resolver.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        val clip = javaClass.getResourceAsStream("/media/sample.mp4")!!.readBytes()
        MediaProvider.addSampleVideos(app.contentResolver, root, clip, 1000L)
        // The sample clip's bytes are written to sunset.mp4 before it is registered, with 2000
        // against the samples' 1000.
        val second = File(root, "Movies/sunset.mp4").apply { writeBytes(clip) }
        MediaProvider.addVideo(app.contentResolver, second, 2000L)
    }


    @Test
    fun theFolderScreenListsItsFoldersVideos() {
        val intent = Intent(app, VideosInsideFolderActivity::class.java)
            .putExtra("selected_folder_path", File(root, "Movies").absolutePath + "/")
        ActivityScenario.launch<VideosInsideFolderActivity>(intent).use { scenario ->
            idleUntil {
                var titles = emptyList<String>()
                scenario.onActivity { folder -> titles = folder.adapter.currentList.map { it.title } }
                // Compared as sets, so the order of the two rows does not matter, but any extra
                // video in Movies keeps the condition false until the timeout.
                titles.toSet() == setOf("beach.mp4", "sunset.mp4")
            }
        }
    }

    @Test
    fun aSortChangeBeforeTheFolderIsLoadedLeavesTheScreenOpen() {
        val intent = Intent(app, VideosInsideFolderActivity::class.java)
            .putExtra("selected_folder_path", File(root, "Movies").absolutePath + "/")
        // Only onCreate runs and the looper is never idled, so the preference change arrives
        // before the folder has loaded. The test has no assertion: it passes as long as no
        // exception escapes.
        Robolectric.buildActivity(VideosInsideFolderActivity::class.java, intent).create().use {
            PreferenceNotifier.notifyChanged()
        }
    }

    @Test
    fun theSearchDialogOfPartialAccessFindsVideosByTitle() {
        // The flag is set before Home launches. The finally block resets it to null so that later
        // tests start unset even if this one fails.
        FeatureFlagUtil.partialAccessFlag.value = true
        try {
            ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
                lateinit var dialog: SearchDialogFragment
                scenario.onActivity { home ->
                    home.onOptionsItemSelected(RoboMenuItem(R.id.search_videos))
                    // The dialog's show transaction is committed at once, so the lookup by tag
                    // below can find it.
                    home.supportFragmentManager.executePendingTransactions()
                    dialog = home.supportFragmentManager.findFragmentByTag("SearchVideosDialogFragment") as SearchDialogFragment
                    dialog.binding!!.searchInput.setText("sun")
                    dialog.performSearch3()
                }
                // Polled outside onActivity through the captured dialog. The expected list holds
                // exactly one path, so any second match keeps it false.
                idleUntil { dialog.adapter.currentList.map { it.path } == listOf(File(root, "Movies/sunset.mp4").absolutePath) }
            }
        } finally {
            FeatureFlagUtil.partialAccessFlag.value = null
        }
    }

    @Test
    fun theSearchScreenFindsVideosByTitle() {
        ActivityScenario.launch(SearchActivity::class.java).use { scenario ->
            scenario.onActivity { search ->
                search.binding.searchInput.setText("sun")
                search.performSearch2()
            }
            idleUntil {
                var found = emptyList<String>()
                scenario.onActivity { search -> found = search.adapter.currentList.map { it.path } }
                found == listOf(File(root, "Movies/sunset.mp4").absolutePath)
            }
        }
    }

    @Test
    fun aSearchWithoutAMatchSaysSo() {
        ActivityScenario.launch(SearchActivity::class.java).use { scenario ->
            lateinit var search: SearchActivity
            // The activity is captured so its views can be read after onActivity returns. "zzz" is
            // meant to match no title.
            scenario.onActivity { search = it; it.binding.searchInput.setText("zzz"); it.performSearch2() }
            val empty = search.binding.emptyText as TextView
            // The empty text becoming visible marks the finished search. Only after that is its
            // message compared with no_videos_found.
            idleUntil { empty.visibility == View.VISIBLE }
            assertEquals(app.getString(R.string.no_videos_found), empty.text.toString())
        }
    }
}
