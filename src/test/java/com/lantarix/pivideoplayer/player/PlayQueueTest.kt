/*
 * Starts the service and launches the screen with a two-item queue and start index 1. It then
 * checks that the screen's PlayerView shows the service's own ExoPlayer. Both items must be
 * loaded, and playback must begin on the second.
 */
package com.lantarix.pivideoplayer.player

import androidx.media3.common.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The player screen binds the playback service, shows its ExoPlayer and plays the queue
 * from the chosen index.
 */
@RunWith(RobolectricTestRunner::class)
class PlayQueueTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun playsTheQueueFromTheChosenWindow() {
        val app = PlayerTestSupport.setUpApp()
        val service = PlayerTestSupport.startService(app).get()
        val queue = arrayListOf(PlayerTestSupport.clipMeta(1, "first.mp4"), PlayerTestSupport.clipMeta(2, "second.mp4"))
        // The last argument becomes the "Window" extra; 1 selects second.mp4, the second entry.
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, queue, 1)).get()

        val player = service.player!!
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        // assertSame checks identity: the view must hold the service's player instance itself.
        assertSame(player, activity.binding.playerView.playerView.player)
        assertEquals(2, player.mediaItemCount)
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("second.mp4", player.mediaMetadata.title.toString())
        // Waits for playback to end or stop, so the test ends with the player settled.
        assertTrue(PlayerTestSupport.idleUntil { player.playbackState == Player.STATE_ENDED || !player.playWhenReady })
    }
}
