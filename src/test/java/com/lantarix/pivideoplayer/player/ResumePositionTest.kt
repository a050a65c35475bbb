/*
 * Plays the clip, pauses and seeks to a chosen position, then closes the screen. The stored
 * position is read back by duration 1000, the clip's byte size and the title clip.mp4. The first
 * test expects 500 to be stored, and after a fresh service with the resume option set, playback at
 * or past 500. The second seeks to 960 of the 1000 ms duration, 96% and so at least 95%, and
 * expects 0 to be stored.
 */
package com.lantarix.pivideoplayer.player

import android.app.Application
import android.support.v4.media.session.PrefsHolder
import androidx.media3.common.Player
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.database.local.DatabaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The position is saved when the player closes (0 once 95% was played) and the next open
 * resumes from it when the resume preference says so.
 */
@RunWith(RobolectricTestRunner::class)
class ResumePositionTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    /** Read off the main thread, as Room requires. */
    private fun savedPosition(app: Application): Long? = java.util.concurrent.Executors.newSingleThreadExecutor().submit<Long?> {
        // With no matching row, ?. yields null, which the callers treat as not saved yet.
        DatabaseService.getInstance(app).videoInfoDao().findVideoInfo(1000L, PlayerTestSupport.clip.length(), "clip.mp4")?.lastPlayedLocation
    }.get()

    /** Plays the clip, pauses it at [positionMs] and closes the player. */
    private fun playAndClose(app: Application, positionMs: Long) {
        val player = PlayerTestSupport.startService(app).get().player!!
        val screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0))
        // Waits until the player is ready and set to play, so the seek lands on a loaded item.
        assertTrue(PlayerTestSupport.idleUntil { player.playbackState == Player.STATE_READY && player.playWhenReady })
        player.pause()
        player.seekTo(positionMs)
        // The seek is asynchronous; an exact match on the position is possible because the player
        // is paused.
        assertTrue(PlayerTestSupport.idleUntil { player.playbackState == Player.STATE_READY && player.currentPosition == positionMs })
        // The position is read only after this teardown.
        screen.pause().stop().destroy()
    }

    @Test
    fun savesOnCloseAndResumesOnTheNextOpen() {
        val app = PlayerTestSupport.setUpApp()
        playAndClose(app, 500L)
        assertTrue(PlayerTestSupport.idleUntil { savedPosition(app) == 500L })
        // This destroys the first service, freeing its media session id, and wipes the decoders,
        // so they are registered again before a second service starts.
        PlayerTestSupport.clearCodecs()
        PlayerTestSupport.registerCodecs()

        // Set before the new service and screen start, so the second open reads it.
        PrefsHolder.store.putString(app.getString(R.string.resume_options_key), app.getString(R.string.resume_option_resume_value))
        val player = PlayerTestSupport.startService(app).get().player!!
        PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0))
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        // At or past 500, not equal to it, since playback continues after resuming.
        assertTrue(player.currentPosition >= 500L)
    }

    @Test
    fun aVideoPlayedTo95PercentStartsOverNextTime() {
        val app = PlayerTestSupport.setUpApp()
        playAndClose(app, 960L)
        assertTrue(PlayerTestSupport.idleUntil { savedPosition(app) != null })
        // Read again after the poll saw a value; 0 rather than 960 because 960 of 1000 is past
        // 95%.
        assertEquals(0L, savedPosition(app))
    }
}
