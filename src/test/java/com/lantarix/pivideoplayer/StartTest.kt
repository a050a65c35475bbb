package com.lantarix.pivideoplayer

import android.Manifest
import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.support.v4.media.session.PrefsHolder
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import app.analytics.EventManager
import app.library.LibraryRegistry
import app.library.MediaMountReceiver
import app.video.data.VideoFileRemover
import com.android.providers.media.MediaProvider
import com.lantarix.pivideoplayer.events.launch.AppLaunchTracker
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil

/**
 * Gives each test a Robolectric sandbox of its own. Robolectric shares one sandbox (one class loader) among tests
 * of the same configuration, so the statics of the app and its libraries would carry one start into the next; a
 * class-loader configuration that names the test gives it a new class loader, and each start begins from a fresh
 * app state, as a start in a new process does on a device.
 */
class NewProcessTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("${method.declaringClass.name}#${method.name}").build()
}

/**
 * The start command (README): the app started as a user starts it. Robolectric creates the
 * Application (VideoApplication through TestVideoApplication); the launcher's intent goes to the
 * activity the manifest names for MAIN/LAUNCHER, each activity it starts is followed, and a PNG
 * of every screen reached is written to target/start/.
 */
@RunWith(NewProcessTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val app: VideoApplication = ApplicationProvider.getApplicationContext()
    private val screens = ArrayList<ActivityController<Activity>>()

    /** The user leaves: every screen reached is closed, as the system closes them. */
    @After
    fun tearDown() {
        screens.reversed().forEach { it.close() }
    }

    /** What the launcher sends: MAIN/LAUNCHER resolved through the package manager from the manifest. */
    private fun launcherIntent(): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).single().activityInfo
        return main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Starts the intent's activity and follows each activity it starts; returns the screens, first to last. */
    private fun start(intent: Intent): List<ActivityController<Activity>> {
        val started = ArrayList<ActivityController<Activity>>()
        var next: Intent? = intent
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(type, next)
            screens.add(screen)
            started.add(screen.setup())
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(screen.get()).nextStartedActivity
        }
        return started
    }

    private fun screenshot(activity: Activity, name: String) {
        val root: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }


    @Test
    fun theLauncherOpensHomeWithItsToolbarTabsAndHistory() {
        // The device's part: its media provider holding three videos, and the user's grant of video access.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        val files = MediaProvider.addSampleVideos(app.contentResolver, Environment.getExternalStorageDirectory(),
            javaClass.getResourceAsStream("/media/sample.mp4")!!.readBytes(), 1000L)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)

        val reached = start(launcherIntent())
        // Home's start loads the library from the provider and publishes its videos and folders to the tabs.
        idleUntil { VideoFileRemover.fileDeleteStatus.value?.size == 3 && VideoFileRemover.directoryDeleteStatus.value?.size == 3 }
        // Once loaded, Home records the library's videos as seen, so only videos added later count as new.
        idleUntil { PrefsHolder.store.prefs.getBoolean("video_records_table_populated", false) }
        reached.forEachIndexed { i, screen -> screenshot(screen.get(), "${i + 1}-${screen.get().javaClass.simpleName}") }

        val splash = reached.first().get()
        assertTrue(splash.isFinishing)
        val home = reached.last().get() as HomeActivity
        assertEquals(2, reached.size)
        assertEquals(Lifecycle.State.RESUMED, home.lifecycle.currentState)
        assertEquals(home.binding.toolbar, home.findViewById(R.id.toolbar))
        assertTrue(home.supportActionBar != null && home.binding.toolbar.menu.size() > 0)
        assertEquals(2, home.binding.tabLayout.tabCount)
        assertEquals(View.VISIBLE, home.binding.historyContainer.visibility)

        // VideoApplication.onCreate ran every step: no part latched off, its startup work ran to its end.
        assertFalse(AppLaunchTracker.disabled.get())
        val monitor = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<MediaMountReceiver>().single()
        assertFalse(monitor.latch.tripped.get())
        assertFalse(LibraryRegistry.coordinator.errorReporter.tripped.get())
        assertTrue(app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.any { it.id == 800 })
        idleUntil { !PrefsHolder.store.prefs.getBoolean("is_first_time", true) }
        assertTrue(ShadowLog.getLogsForTag(ExceptionLogger.TAG).isEmpty())

        // The process came to the foreground once, through the launcher: one cold app_launch (its line is
        // logged by each of EventManager's two sinks).
        val launches = { ShadowLog.getLogsForTag(EventManager.TAG).map { it.msg }.filter { it.startsWith("event=app_launch ") } }
        idleUntil { launches().isNotEmpty() }
        assertTrue(launches().distinct().single().contains("launch_type=cold, process_age=<2s, entry=launcher, foreground_index=1,"))

        // A file deleted behind the app's back (its MediaStore row stays) is dropped at the next load.
        files[0].delete()
        home.refreshMediaLibrary()
        idleUntil { VideoFileRemover.fileDeleteStatus.value?.size == 2 }
        assertTrue(VideoFileRemover.fileDeleteStatus.value!!.none { it.path == files[0].absolutePath })
    }

    @Test
    fun withoutVideoAccessHomeClosesWithAToast() {
        val reached = start(launcherIntent())
        reached.forEachIndexed { i, screen -> screenshot(screen.get(), "no-access-${i + 1}-${screen.get().javaClass.simpleName}") }

        val home = reached.last().get()
        assertTrue(home is HomeActivity && home.isFinishing)
        // A process of its own: no library was ever published to it.
        assertEquals(null, VideoFileRemover.directoryDeleteStatus.value)
        assertEquals(app.getString(R.string.phd_vdeo_prmissn_dlyd), ShadowToast.getTextOfLatestToast())
    }
}
