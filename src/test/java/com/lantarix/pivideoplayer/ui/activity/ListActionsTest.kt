/*
 * Runs list actions on Home's videos and folders tabs, the search screen and the folder screen,
 * against the library ListTests.library() sets up. Deletes take two paths: at the runner's default
 * SDK, a delete waits for a system consent intent sender, while belowAndroid11 swaps
 * Build.VERSION.SDK_INT to Q so the direct delete runs. Enqueue tests bind a Robolectric-built
 * AppPlaybackService with background playback switched on, then poll its player's item count. The
 * static SDK_INT and BackgroundPlaybackState.active are shared across tests and are restored in
 * finally blocks.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import app.playback.BackgroundPlaybackState
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.ListTests.app
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil
import com.lantarix.pivideoplayer.ui.activity.ListTests.root
import com.lantarix.pivideoplayer.ui.activity.ListTests.row
import com.lantarix.pivideoplayer.ui.activity.ListTests.videosTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The list actions: selection, share, delete on both Android paths, enqueue, partial access. */
@RunWith(RobolectricTestRunner::class)
class ListActionsTest {
    /**
     * The library's beach video, whose file the delete tests remove or expect removed.
     */
    private val beach = File(root, "Movies/beach.mp4")
    /**
     * MediaStore row 1 is expected to be beach.mp4; the share and consent checks compare against
     * this URI.
     */
    private val beachUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)

    /** Runs [block] as on Android 10, whose delete needs no system consent. */
    private fun belowAndroid11(block: () -> Unit) {
        // The runner's SDK is saved, to be put back afterwards.
        val sdk = Build.VERSION.SDK_INT
        // ReflectionHelpers writes the static SDK_INT field, so code checking the version during
        // the block sees Android 10.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            block()
        } finally {
            // Restored in finally even if the block throws, so later tests do not run as Android
            // 10.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /** Runs [block] with the playback service bound and background play on, as the enqueue needs. */
    private fun withPlaybackService(block: (AppPlaybackService) -> Unit) {
        // The service is only created, not started.
        val service = Robolectric.buildService(AppPlaybackService::class.java).create()
        // Binding to the service's component returns the binder its onBind gives for the session
        // service interface, so the app's bind reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppPlaybackService::class.java),
            service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
        // Background play is switched on before the block, since the enqueue needs it.
        BackgroundPlaybackState.active.value = true
        try {
            block(service.get())
        } finally {
            // Reset, so later tests do not see background play left on.
            BackgroundPlaybackState.active.value = false
            service.destroy()
        }
    }

    /** The search screen with [query]'s results, the first one long-pressed into the selection bar. */
    private fun searchAndSelect(scenario: ActivityScenario<SearchActivity>, query: String): SearchActivity {
        lateinit var search: SearchActivity
        // The query runs asynchronously, so the results are polled below.
        scenario.onActivity { search = it; it.binding.searchInput.setText(query); it.performSearch2() }
        idleUntil { search.adapter.currentList.size == 1 }
        // The long press starts the action mode with the first result selected.
        row(search.binding.root, search.adapter, 0).performLongClick()
        assertEquals("1 selected", search.actionMode!!.title)
        return search
    }

    /**
     * Clicks the positive button of the latest AlertDialog, the delete confirm in each test that
     * uses it.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun aLongPressStartsTheSelectionBarWithItsCount() {
        ListTests.library()
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val videos = videosTab(scenario, 4)
            row(videos.requireView(), videos.adapter, 0).performLongClick()
            // After the long press, a plain tap adds the second row to the selection.
            row(videos.requireView(), videos.adapter, 1).performClick()
            assertEquals("2 selected", videos.actionMode!!.title)
            videos.actionMode!!.menu.performIdentifierAction(R.id.action_select_all, 0)
            // Select all covers all four videos in the tab.
            assertEquals(4, videos.adapter.selectedCount)
            // Finishing the action mode clears the selection and nulls the fragment's actionMode.
            videos.actionMode!!.finish()
            assertEquals(0, videos.adapter.selectedCount)
            assertNull(videos.actionMode)
        }
    }

    @Test
    fun aSelectionIsSharedAsMediaStoreUris() {
        ListTests.library()
        ActivityScenario.launch(SearchActivity::class.java).use { scenario ->
            val search = searchAndSelect(scenario, "beach")
            search.actionMode!!.menu.performIdentifierAction(R.id.cab_share, 0)
            val chooser = shadowOf(search).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the send intent under EXTRA_INTENT.
            val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
            // The selection is shared as MediaStore content URIs rather than file paths.
            assertEquals(listOf(beachUri), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java))
            // Sharing ends the action mode.
            assertNull(search.actionMode)
        }
    }

    @Test
    fun fromAndroid11ADeleteWaitsForTheSystemsConsent() {
        ListTests.library()
        ActivityScenario.launch(SearchActivity::class.java).use { scenario ->
            val search = searchAndSelect(scenario, "beach")
            search.actionMode!!.menu.performIdentifierAction(R.id.cab_delete, 0)
            confirm()
            // The consent request is made after the confirm, so it is polled.
            idleUntil { shadowOf(search).lastIntentSenderRequest != null }
            val request = shadowOf(search).lastIntentSenderRequest
            // Request code 300 is the code the activity result below must carry.
            assertEquals(300, request.requestCode)
            // The row stays listed until the system answers.
            assertEquals(1, search.adapter.currentList.size)
            // The user allows: the system's screen deletes the rows (and files) its intent names, then answers RESULT_OK.
            val confirm = shadowOf((request.intentSender as RoboIntentSender).pendingIntent).savedIntent
            // The consent intent names its targets as ClipData under "clip_data".
            val clip = confirm.getParcelableExtra("clip_data", ClipData::class.java)!!
            assertEquals(listOf(beachUri), (0 until clip.itemCount).map { clip.getItemAt(it).uri })
            // The test plays the system's part: it removes the MediaStore row and the file, then
            // answers RESULT_OK.
            app.contentResolver.delete(clip.getItemAt(0).uri, null, null)
            beach.delete()
            shadowOf(search).callOnActivityResult(300, Activity.RESULT_OK, null)
            // The OK result makes the screen refresh, and the list empties.
            idleUntil { search.adapter.currentList.isEmpty() }
        }
    }

    @Test
    fun belowAndroid11ADeleteRemovesTheFileAndItsRow() {
        // WRITE_EXTERNAL_STORAGE is added for the direct delete path.
        ListTests.library(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val videos = videosTab(scenario, 4)
            // The row is found by path, so the test does not depend on the list's sort order.
            val position = videos.adapter.currentList.indexOfFirst { it.path == beach.absolutePath }
            row(videos.requireView(), videos.adapter, position).performLongClick()
            videos.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
            // Only the confirm and the wait run as Android 10, so the delete work they trigger
            // sees Q.
            belowAndroid11 {
                confirm()
                idleUntil { !beach.exists() && videos.adapter.itemCount == 3 }
            }
            // The MediaStore row must be gone as well as the file.
            app.contentResolver.query(beachUri, null, null, null, null)!!.use { assertEquals(0, it.count) }
            // The toast begins with the count of deleted videos, 1.
            assertEquals("1 ${app.getString(R.string.video_deleted_message)}", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun belowAndroid11SelectedFoldersAreDeletedAfterTheirOwnConfirm() {
        ListTests.library(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val fragment = ListTests.foldersTab(scenario)
            // Folder rows take their clicks on folder_container, so the long press and tap go to
            // that view.
            row(fragment.requireView(), fragment.adapter, 0).findViewById<View>(R.id.folder_container)!!.performLongClick()
            row(fragment.requireView(), fragment.adapter, 1).findViewById<View>(R.id.folder_container)!!.performClick()
            fragment.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The message counts the selected folders: two.
            assertEquals("Delete 2 selected folders?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            belowAndroid11 {
                confirm()
                // Two folders are deleted, leaving one in the tab.
                idleUntil { fragment.adapter.itemCount == 1 }
            }
            // The toast begins with the count of deleted folders, 2.
            assertEquals("2 ${app.getString(R.string.folders_deleted_successfully)}", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun enqueueAddsTheVideoToTheBackgroundQueue() = withPlaybackService { service ->
        ListTests.library()
        val intent = Intent(app, VideosInsideFolderActivity::class.java)
            .putExtra("selected_folder_path", File(root, "Movies").absolutePath + "/")
        ActivityScenario.launch<VideosInsideFolderActivity>(intent).use { scenario ->
            lateinit var folder: VideosInsideFolderActivity
            scenario.onActivity { folder = it }
            // The Movies folder lists two videos.
            idleUntil { folder.adapter.itemCount == 2 }
            row(folder.binding.root, folder.adapter, 0).findViewById<View>(R.id.overflowButton)!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The popup's click listener is called directly with the enqueue item.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_enqueue))
            // Enqueue adds one item to the service's player.
            idleUntil { service.player!!.mediaItemCount == 1 }
        }
    }

    @Test
    fun theVideosTabEnqueuesFromItsRowMenu() = withPlaybackService { service ->
        ListTests.library()
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val videos = videosTab(scenario, 4)
            row(videos.requireView(), videos.adapter, 0).findViewById<View>(R.id.overflowButton)!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The videos tab's row menu holds four items.
            assertEquals(4, popup.menu.size())
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_enqueue))
            idleUntil { service.player!!.mediaItemCount == 1 }
        }
    }

    @Test
    fun partialAccessShowsTheStripUntilFullAccessIsGranted() {
        // With only the user-selected permission the app has partial video access.
        ListTests.library(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            val videos = videosTab(scenario, 4)
            // emptyStateView is the strip shown on partial access.
            val strip = videos.emptyStateView!!
            assertEquals(View.VISIBLE, strip.visibility)
            strip.findViewById<View>(R.id.empty_action)!!.performClick()
            // The strip's action opens the full access guide, found by its tag.
            scenario.onActivity { assertNotNull(it.supportFragmentManager.findFragmentByTag("FullAccessGuideDialog")) }
            // The user allows all videos in the system settings and comes back.
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
            // Moving to CREATED and back to RESUMED runs onResume again, where access is checked
            // anew and the strip hides.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            idleUntil { strip.visibility == View.GONE }
        }
    }
}
