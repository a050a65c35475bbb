package app.media4

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.library.AdConfig2
import app.model.MediaItem
import app.playback.util.MediaHelper
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.helpers.AppExecutors
import entity.VideoRecord
import listeners.MediaListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * The watch history the lists show: the played keys (which rows count as new) follow the
 * video_records table, the new-videos count follows the library snapshot, and clearing the history
 * empties the home strip's query.
 */
@RunWith(RobolectricTestRunner::class)
// VideoApplication does not build yet; the lead removes this once it does.
class WatchHistoryTest {
    private val io = Executors.newSingleThreadExecutor()

    @Before
    fun setUp() {
        AppExecutors.appContext = ApplicationProvider.getApplicationContext<Application>()
    }

    @After
    fun tearDown() {
        VideoFileRemover.database = null
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The history list shows the played videos of the library, the last played first. */
    @Test
    fun historyListShowsThePlayedVideosLastPlayedFirst() {
        val first = MediaItem(1, "a.mp4", "/s/Movies/a.mp4", 5000L, "10", 100L)
        val last = MediaItem(2, "b.mp4", "/s/Movies/b.mp4", 6000L, "20", 200L)
        val recent = MediaHelper.getRecentVideos()
        recent.observeForever { }
        val dao = VideoRecordsUtil.recordDao
        io.submit { dao.insertAll(listOf(VideoRecord(1, "a.mp4", null, -1, 0, 100, 5000, 1000),
            VideoRecord(2, "b.mp4", null, -1, 0, 200, 6000, 2000))) }.get()
        // The library's snapshot comes after the records: the list waits for it.
        VideoFileRemover.database = AdConfig2(1L, listOf(first, last), emptyList(), emptyMap(),
            mapOf(VideoRecordsUtil.keyOf(first) to first, VideoRecordsUtil.keyOf(last) to last), true)
        VideoFileRemover.fileDeleteStatus.value = listOf(first, last)
        idleUntil { recent.value == listOf(last, first) }
        VideoRecordsUtil.clearRecords(SharedResourceFactory.CLEAR_HISTORY)
        idleUntil { recent.value == emptyList<MediaItem>() }
    }

    @Test
    fun newVideosCountAndClearHistoryFollowTheRecords() {
        val played = MediaItem(1, "a.mp4", "/s/Movies/a.mp4", 5000L, "10", 100L)
        val fresh = MediaItem(2, "b.mp4", "/s/Movies/b.mp4", 6000L, "20", 200L)
        VideoFileRemover.database = AdConfig2(1L, listOf(played, fresh), emptyList(), emptyMap(),
            mapOf(VideoRecordsUtil.keyOf(played) to played, VideoRecordsUtil.keyOf(fresh) to fresh), true)
        // As VideoApplication.onCreate registers it.
        VideoRecordsUtil.recentlyWatchedLiveData.observeForever(MediaListener())
        val dao = VideoRecordsUtil.recordDao

        io.submit { dao.insertAll(listOf(VideoRecord(1, "a.mp4", null, -1, 0, 100, 5000, 1234))) }.get()
        idleUntil { VideoRecordsUtil.playedCount.value == 1 }

        assertEquals(setOf("100#5000#a.mp4"), VideoRecordsUtil.playedKeys.toSet())
        assertTrue(VideoRecordsUtil.refreshPending)

        // The history's clear-history answer.
        VideoRecordsUtil.clearRecords(SharedResourceFactory.CLEAR_HISTORY)
        val lastPlayed = "select count(*) from video_records where last_played > 0"
        idleUntil { io.submit<Int> { dao.__db.query(lastPlayed, null).use { it.moveToFirst(); it.getInt(0) } }.get() == 0 }
    }
}
