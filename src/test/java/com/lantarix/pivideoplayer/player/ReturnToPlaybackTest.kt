/*
 * Checks that a player screen relaunched with only the reconnect flag rebuilds its list and
 * current window from the player the service already holds, and that a later queue intent replaces
 * both. The service is started before any screen, so the same player instance is read across the
 * first screen, its destruction and the second screen.
 */
package com.lantarix.pivideoplayer.player

import android.content.Intent
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The player screen comes back to a running player ("reconnectToService") and takes its
 * queue from it; a new queue through onNewIntent replaces it.
 */
@RunWith(RobolectricTestRunner::class)
class ReturnToPlaybackTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun rebuildsTheQueueFromTheServiceThenTakesANewOne() {
        val app = PlayerTestSupport.setUpApp()
        val service = PlayerTestSupport.startService(app).get()
        // The player is kept from the service, so the checks after the first screen is destroyed
        // still read the same instance the second screen reconnects to.
        val player = service.player!!
        val first = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app,
            arrayListOf(PlayerTestSupport.clipMeta(1, "a.mp4"), PlayerTestSupport.clipMeta(2, "b.mp4")), 1))
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        // Background play keeps the service playing once the screen has gone.
        first.get().enableBackgroundPlayback("test")
        first.pause().stop().destroy()

        // This intent carries no queue, so the list and window checked below can only come from
        // the service's player.
        val reconnect = Intent(app, PlayerActivity::class.java).putExtra("reconnectToService", true)
        val second = PlayerTestSupport.launch(reconnect)
        val activity = second.get()
        assertEquals(listOf("a.mp4", "b.mp4"), activity.videoList.map { it.title })
        assertEquals(1, activity.currentWindow)
        assertEquals(2, player.mediaItemCount)

        // The new intent is delivered between pause and resume, as Android does for a running
        // activity; one clip at window 0 must replace both the player's two items and the screen's
        // list.
        second.pause().newIntent(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta(3, "c.mp4")), 0)).resume()
        assertTrue(PlayerTestSupport.idleUntil { player.mediaItemCount == 1 && player.isPlaying })
        assertEquals("c.mp4", player.mediaMetadata.title.toString())
        assertEquals(listOf("c.mp4"), activity.videoList.map { it.title })
    }
}
