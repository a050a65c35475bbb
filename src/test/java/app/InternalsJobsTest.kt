/*
 * Drives app-side entry points directly under Robolectric and checks their visible effects. The
 * entry points are the activity-result handler for the delete dialogs, the installation-id
 * listener, the consent-info callback, the install-referrer reporter, the app-launch event and the
 * billing-failure text. Each test starts from setUp, which installs a TinyDB over the package's
 * "_preferences" file into PrefsHolder, resets the process-wide consent-form flag and clears
 * ShadowLog. The event tests read their results through eventLine. It queues a latch task on
 * EventManager, waits for everything queued before it, and then takes the first log line under
 * EventManager.TAG that starts with "event=<name> ".
 */
package app

import ads.ConsentListener
import ads.ConsentManager
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.bridge.Dispatcher
import app.common.AbstractTextHost
import app.drag.DeleteCallback
import app.drag.DeleteHelper
import app.drag.DeleteListener
import app.analytics.EventManager
import app.model.FolderCacheEntry
import app.model.MediaItem
import app.referrer.InstallReferralReporter
import app.startinfo.AppLaunchFacts
import app.storage.TinyDB
import app.tasks.TaggedCallback
import app.util2.handleActivityResult
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.tasks.Tasks
import com.lantarix.pivideoplayer.helpers.AppExecutors
import eventreporting.EventReporter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import launchstate.LaunchStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pi.logger.LogHelper

/** The app parts of the merged classes that internals brought in, as the program calls them. */
@RunWith(RobolectricTestRunner::class)
class InternalsJobsTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        // Set here and not at construction, because the application context exists only once the
        // Robolectric runner is set up.
        context = ApplicationProvider.getApplicationContext()
        PrefsHolder.tinyDB = TinyDB().apply {
            preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        // The consent test sets this flag and it lives for the whole process, so it is cleared
        // before each test.
        ConsentManager.shownConsentFormAlready.set(false)
        // Clearing the log means eventLine can only match lines that this test produced.
        ShadowLog.clear()
    }

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is applied before setup() because AppCompatActivity refuses to be created
        // without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        return controller.setup().get()
    }

    /** The system delete dialogs' answers (300 videos, 400 folders) reach the screen's listeners once. */
    @Test
    fun deleteDialogAnswersReachTheirListeners() {
        val video = MediaItem(7, "a.mp4", "/sdcard/a.mp4", 1000L, "0", 10L)
        var deleted: List<MediaItem>? = null
        DeleteHelper.deleteListener = object : DeleteListener {
            override fun onDeleteSuccess(deletedVideoList: List<MediaItem>) { deleted = deletedVideoList }
            // The failure and partial callbacks throw, so only the success path lets the test
            // pass.
            override fun onDeleteFailure(deletedVideoList: List<MediaItem>) = throw AssertionError("failure")
            override fun onDeletePartial(deletedVideoList: List<MediaItem>) = throw AssertionError("partial")
        }
        DeleteHelper.pendingVideoList.add(video)
        // Request code 300 with RESULT_OK: the pending videos go to onDeleteSuccess, then the
        // pending list is emptied and the listener is set to null.
        handleActivityResult(300, Activity.RESULT_OK, null, activity())
        assertEquals(listOf(video), deleted)
        assertTrue(DeleteHelper.pendingVideoList.isEmpty())
        assertEquals(null, DeleteHelper.deleteListener)

        // The folder dialog is refused: the listener hears of the folders still there, not the pending ones.
        val pending = FolderCacheEntry().apply { folderPath = "/sdcard/A" }
        val remaining = FolderCacheEntry().apply { folderPath = "/sdcard/B" }
        var failed: List<FolderCacheEntry>? = null
        DeleteHelper.resultCallback = object : DeleteCallback {
            override fun onDeleteSuccess(deletedVideoTrackInfoList: List<FolderCacheEntry>) = throw AssertionError("success")
            override fun onDeleteFailure(deletedVideoTrackInfoList: List<FolderCacheEntry>) { failed = deletedVideoTrackInfoList }
        }
        DeleteHelper.pendingFolderList.add(pending)
        DeleteHelper.remainingFolderList.add(remaining)
        // Request code 400 with RESULT_CANCELED takes the folder failure path.
        handleActivityResult(400, Activity.RESULT_CANCELED, null, activity())
        // The failure callback receives the remaining list ("/sdcard/B"), not the pending one
        // ("/sdcard/A").
        assertEquals(listOf(remaining), failed)
        // Both folder lists end up empty, so one dialog's folders cannot leak into the next
        // result.
        assertTrue(DeleteHelper.pendingFolderList.isEmpty() && DeleteHelper.remainingFolderList.isEmpty())
    }

    /** The start-up's installation-id listener makes the id the log snapshots' device id; a failure keeps the old one. */
    @Test
    fun installationIdBecomesTheLogSnapshotId() {
        // commit() writes synchronously, so the value is stored before the listener runs.
        PrefsHolder.tinyDB.preferences.edit().putBoolean("privacy_pref", false).commit()
        Dispatcher(26).onComplete(Tasks.forResult("fid-123"))
        assertEquals("fid-123", LogHelper.installationId)

        // A failed task leaves the earlier id, "fid-123", in place.
        Dispatcher(26).onComplete(Tasks.forException(IllegalStateException("offline")))
        assertEquals("fid-123", LogHelper.installationId)
    }

    /** Home's consent-info success asks for the consent form (once per process) only while the screen is alive. */
    @Test
    fun consentFormIsAskedOnlyWhileTheScreenLives() {
        val manager = ConsentManager(context)
        // A finished activity, for which the callback below must not ask for the form.
        val gone = activity().also { it.finish() }
        TaggedCallback(manager, gone, ConsentListener(gone, manager), 6).onConsentInfoUpdateSuccess()
        assertFalse(ConsentManager.shownConsentFormAlready.get())

        val home = activity()
        // Only a live activity makes the callback set the flag.
        TaggedCallback(manager, home, ConsentListener(home, manager), 6).onConsentInfoUpdateSuccess()
        assertTrue(ConsentManager.shownConsentFormAlready.get())
        // The form's answer is left unrun, so no ads start leaks into other tests.
        ConsentManager.shownConsentFormAlready.set(false)
    }

    private fun eventLine(name: String): String {
        val done = CountDownLatch(1)
        // The latch task runs only after the events queued before it, so the awaited log line
        // already exists when the wait ends.
        EventManager.launch { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // first() throws NoSuchElementException if no line with this event name was logged.
        return ShadowLog.getLogsForTag(EventManager.TAG).first { it.msg.startsWith("event=$name ") }.msg
    }

    /** On the first launch the Play install referrer is read and sent as "install_referral". */
    @Test
    fun installReferrerIsSentAsAnEvent() {
        val details = Bundle().apply {
            // The "install_referrer" and "referrer_click_timestamp_seconds" keys are what the
            // ReferrerDetails built below carries.
            putString("install_referrer", "utm_source=google-play&utm_medium=organic")
            putLong("referrer_click_timestamp_seconds", 10L)
        }
        var ended = false
        // Play's referrer service, which answers at once.
        val client = object : InstallReferrerClient() {
            override fun isReady() = true
            // The setup callback runs synchronously with OK, so the reporter reads the details
            // without waiting.
            override fun startConnection(listener: InstallReferrerStateListener) =
                listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK)
            override fun endConnection() { ended = true }
            override fun getInstallReferrer() = ReferrerDetails(details)
        }
        // The installer is set to "com.android.vending", which is the value the event's
        // installer_package field is expected to carry.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        InstallReferralReporter(context, "ReferrerHelper", client).run()

        val line = eventLine("install_referral")
        // The event holds the parsed utm pairs, the raw referrer string and the click time of 10
        // seconds.
        assertTrue(line, "utm_source=google-play, utm_medium=organic, referrerUrl=utm_source=google-play&utm_medium=organic, referrerClickTime=10" in line)
        assertTrue(line, "installer_package=com.android.vending" in line)
        // The reporter ends the connection after reading the referrer.
        assertTrue(ended)
    }

    /** An app launch is sent as "app_launch" with its facts bucketed; the background-start count is read and reset. */
    @Test
    fun appLaunchIsSentWithItsFacts() {
        AppExecutors.appContext = context
        LaunchStore.preferences = context.getSharedPreferences("app_launch", Context.MODE_PRIVATE).apply {
            // 73 stored background starts, which the event should report in a bucket.
            edit().putInt("bg_starts_since_fg", 73).commit()
        }
        EventReporter.logAppLaunch(AppLaunchFacts("cold", 3_000L, "launcher", 1))

        val line = eventLine("app_launch")
        // A process age of 3_000 ms is reported as the bucket "2-5s".
        assertTrue(line, "launch_type=cold, process_age=2-5s, entry=launcher, foreground_index=1" in line)
        // The stored 73 is reported as 50, not as the exact count.
        assertTrue(line, "bg_starts_since_fg=50" in line)
        // The count is reset to 0 once read; the default of -1 would expose a removed key.
        assertEquals(0, LaunchStore.preferences!!.getInt("bg_starts_since_fg", -1))
    }

    /** The analytics text of a billing failure names the response code and, when known, its sub-response. */
    @Test
    fun billingResultTextNamesCodeAndSubCode() {
        // Code 6 with sub-code 1 yields only the sub-code's name, "error_insufficient_funds".
        assertEquals("error_insufficient_funds", AbstractTextHost.describeBillingResult(6, 1))
        // Sub-code 0 adds nothing, so only the name of code 7 remains.
        assertEquals("item_already_owned", AbstractTextHost.describeBillingResult(7, 0))
        // Code 0 has no name here, so it is written as "unknown_0", followed by the name of
        // sub-code 2.
        assertEquals("unknown_0_user_ineligible", AbstractTextHost.describeBillingResult(0, 2))
    }
}
