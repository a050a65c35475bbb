package com.lantarix.pivideoplayer.player

import android.view.View
import app.playback.BackgroundPlaybackState
import app.playback.util.MediaHelper
import com.lantarix.pivideoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Issue 8, background play: the toggle closes the screen and the service's player plays on, in
 * its media session, the service in the foreground with the media notification.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundPlayTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun playsOnAfterTheScreenGoes() {
        val app = PlayerTestSupport.setUpApp()
        val service = PlayerTestSupport.startService(app).get()
        val player = service.player!!
        player.repeatMode = androidx.media3.common.Player.REPEAT_MODE_ONE
        val screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0))
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        val activity = screen.get()
        activity.binding.controlView.show()

        activity.binding.controlView.findViewById<View>(R.id.background_play_toggle)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(true, BackgroundPlaybackState.active.value)
        assertEquals("player_icon", MediaHelper.lastActivationSource)
        screen.pause().stop().destroy()

        assertSame(player, service.mediaSession!!.player)
        // Playing in its session, the service keeps itself in the foreground with the media notification.
        assertTrue(PlayerTestSupport.idleUntil { shadowOf(service).lastForegroundNotification != null })
        assertEquals(1, player.mediaItemCount)
        assertTrue(player.playWhenReady)
        // Playing when it went to the background, the background session started at once.
        assertNotNull(MediaHelper.activeSession)
    }
}
