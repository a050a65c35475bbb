/*
 * Drives the playback service through start commands instead of a screen: a bootstrap intent, then
 * direct player calls that load a clip and seek, then a stop intent. The service's player and
 * media session and the app database are the shared state. The position saved on stop is read back
 * from the database on a worker thread and polled until it matches the seek.
 */
package com.lantarix.pivideoplayer.player

import android.app.NotificationManager
import android.content.Intent
import androidx.media3.common.Player
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import mediaitem.toMediaItemBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * BOOTSTRAP_PLAYBACK puts the service in the foreground with its notification (channel, id
 * 1001) and the session's notification reopens the player; STOP_PLAYBACK saves and stops.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceCommandsTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun bootstrapGoesForegroundAndStopSavesAndStops() {
        val app = PlayerTestSupport.setUpApp()
        val controller = PlayerTestSupport.startService(app)
        val service = controller.get()

        // The action string is the one the service matches in its start command; start ids 1 and 2
        // mark the two commands in order.
        controller.withIntent(Intent(app, AppPlaybackService::class.java).setAction("com.lantarix.library.service.action.BOOTSTRAP_PLAYBACK")).startCommand(0, 1)
        assertEquals(1001, shadowOf(service).lastForegroundNotificationId)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("default_channel_id"))
        // savedIntent is the intent the session's PendingIntent would launch on a notification
        // tap; the reconnect flag sends the player screen down the path that rebuilds its queue
        // from the service.
        val reopen = shadowOf(service.mediaSession!!.sessionActivity).savedIntent
        assertEquals(PlayerActivity::class.java.name, reopen.component!!.className)
        assertTrue(reopen.getBooleanExtra("reconnectToService", false))

        val player = service.player!!
        player.setMediaItem(PlayerTestSupport.clipMeta().toMediaItemBuilder().build())
        player.prepare()
        // prepare() is asynchronous, so the seek waits for STATE_READY.
        assertTrue(PlayerTestSupport.idleUntil { player.playbackState == Player.STATE_READY })
        player.seekTo(400L)
        assertTrue(PlayerTestSupport.idleUntil { player.currentPosition == 400L })

        controller.withIntent(Intent(app, AppPlaybackService::class.java).setAction("com.lantarix.library.service.action.STOP_PLAYBACK")).startCommand(0, 2)
        // The player's items are already gone when startCommand returns, so this check needs no
        // polling.
        assertEquals(0, player.mediaItemCount)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The DAO is queried on a separate thread and awaited with get(); idleUntil retries the
        // lambda, since the save may land after the stop command returns.
        val saved = {
            Executors.newSingleThreadExecutor().submit<Long?> {
                // The three lookup keys must match the clip's metadata; the expected 400 is the
                // position from the seek above.
                DatabaseService.getInstance(app).videoInfoDao().findVideoInfo(1000L, PlayerTestSupport.clip.length(), "clip.mp4")?.lastPlayedLocation
            }.get() == 400L
        }
        assertTrue(PlayerTestSupport.idleUntil(done = saved))
    }
}
