package com.lantarix.pivideoplayer.player

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.media3.session.MediaSessionService
import app.playback.BackgroundPlaybackState
import app.playback.util.MediaHelper
import app.videolist.BackgroundPlaybackBannerFragment
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Background play: the toggle closes the screen and the service's player plays on, in
 * its media session, the service in the foreground with the media notification; back on the lists,
 * the background-play banner shows it until it stops.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundPlayTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun playsOnAfterTheScreenGoes() {
        val app = PlayerTestSupport.setUpApp()
        val serviceController = PlayerTestSupport.startService(app)
        val service = serviceController.get()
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

        // Back on the lists, Home's banner shows what plays on; its controls reach the service.
        val sessionIntent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, AppPlaybackService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sessionIntent, ComponentName(app, AppPlaybackService::class.java), service.onBind(sessionIntent))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val banner = home.get().supportFragmentManager.findFragmentById(R.id.backgroundPlaybackBanner) as BackgroundPlaybackBannerFragment
        assertTrue(PlayerTestSupport.idleUntil { banner.controller != null })
        assertEquals(View.VISIBLE, banner.requireView().visibility)
        assertEquals("clip.mp4", banner.binding!!.titleText.text.toString())
        banner.binding!!.playPauseButton.performClick()
        assertTrue(PlayerTestSupport.idleUntil { !player.playWhenReady })
        banner.binding!!.closeButton.performClick()
        serviceController.withIntent(shadowOf(app).allStartedServices.last()).startCommand(0, 2)
        assertEquals(0, player.mediaItemCount)
        assertEquals(View.GONE, banner.requireView().visibility)
        home.destroy()
    }
}
