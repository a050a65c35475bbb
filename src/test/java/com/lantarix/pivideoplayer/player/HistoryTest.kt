/*
 * Plays trip.mp4 through the player screen on the real service, then polls the video_records table
 * until that title's row shows times_played 1 and a positive last_played. Closing the activity
 * must then leave total_playing_time and total_videos_played in PrefsHolder's preferences.
 */
package com.lantarix.pivideoplayer.player

import android.support.v4.media.session.PrefsHolder
import androidx.room.RoomSQLiteQuery
import com.lantarix.pivideoplayer.database.local.DatabaseService
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/**
 * A played video is recorded in video_records (what the history strip reads: played once,
 * with its time), and closing the player stores the play totals.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun recordsThePlayedVideoAndTheTotals() {
        val app = PlayerTestSupport.setUpApp()
        val player = PlayerTestSupport.startService(app).get().player!!
        val screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta(7, "trip.mp4")), 0))
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })

        val db = DatabaseService.getInstance(app)
        // Each poll queries on a fresh executor because Room rejects main-thread reads; it is true
        // only when a row exists with exactly one play and last_played above 0.
        val played = {
            Executors.newSingleThreadExecutor().submit<Boolean> {
                val query = RoomSQLiteQuery.acquire("select times_played, last_played from video_records where title = ?", 1)
                query.bindString(1, "trip.mp4")
                db.query(query).use { it.moveToFirst() && it.getInt(0) == 1 && it.getLong(1) > 0L }
            }.get()
        }
        // The record is written asynchronously, so it is polled rather than checked once.
        assertTrue(PlayerTestSupport.idleUntil(done = played))

        // The totals are checked only after the full pause, stop, destroy teardown.
        screen.pause().stop().destroy()
        assertTrue(PrefsHolder.store.preferences.contains("total_playing_time"))
        assertTrue(PrefsHolder.store.preferences.contains("total_videos_played"))
    }
}
