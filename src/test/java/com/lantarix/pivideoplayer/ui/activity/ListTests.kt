package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.videolist.DirectoryListFragment
import app.videolist.VideoListFragment
import com.android.providers.media.MediaProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The provider's library for the list tests, and reaching a list's rows. */
object ListTests {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val root: File get() = Environment.getExternalStorageDirectory()

    /** The three sample videos (1 s each; beach.mp4 is id 1) plus Movies/sunset.mp4 (2 s), with the given grants. */
    fun library(vararg permissions: String = arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        shadowOf(app).grantPermissions(*permissions)
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        val clip = ListTests::class.java.getResourceAsStream("/media/sample.mp4")!!.readBytes()
        MediaProvider.addSampleVideos(app.contentResolver, root, clip, 1000L)
        MediaProvider.addVideo(app.contentResolver, File(root, "Movies/sunset.mp4").apply { writeBytes(clip) }, 2000L)
    }

    /** True once [paths] are this test's files: the library's lists are shared statics that start with the last test's. */
    fun fresh(paths: List<String>?) = !paths.isNullOrEmpty() && paths.all { it.startsWith(root.absolutePath) }

    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Home's videos tab once it lists this test's [count] videos. */
    fun videosTab(scenario: ActivityScenario<HomeActivity>, count: Int): VideoListFragment {
        var videos: VideoListFragment? = null
        idleUntil {
            scenario.onActivity { home -> videos = home.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().firstOrNull() }
            videos?.adapter?.itemCount == count && fresh(videos?.adapter?.currentList?.map { it.path })
        }
        return videos!!
    }

    /** Home's folders tab once it lists this test's three folders. */
    fun foldersTab(scenario: ActivityScenario<HomeActivity>): DirectoryListFragment {
        var folders: DirectoryListFragment? = null
        idleUntil {
            scenario.onActivity { home -> folders = home.supportFragmentManager.fragments.filterIsInstance<DirectoryListFragment>().firstOrNull() }
            folders?.adapter?.itemCount == 3 && fresh(folders?.adapter?.currentList?.map { it.folderPath })
        }
        return folders!!
    }

    /** The row at [position] of the list under [view] showing [adapter], laid out tall enough to hold it. */
    fun row(view: View, adapter: RecyclerView.Adapter<*>, position: Int): View {
        val list = find(view) { it is RecyclerView && it.adapter === adapter } as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
