package com.lantarix.pivideoplayer.player

import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionToken
import com.lantarix.pivideoplayer.service.AppPlaybackService
import mediaitem.toMediaItemBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Issue 8, background play: a media3 MediaController (as PlaybackLauncher builds one) connects to
 * the service's session and plays the items it hands over.
 */
@RunWith(RobolectricTestRunner::class)
class SessionControllerTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun aControllerPlaysItsItemsOnTheServicePlayer() {
        val app = PlayerTestSupport.setUpApp()
        val controller = PlayerTestSupport.startService(app)
        val service = controller.get()
        val component = ComponentName(app, AppPlaybackService::class.java)
        val sessionIntent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, AppPlaybackService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sessionIntent, component, service.onBind(sessionIntent))

        val future = MediaController.Builder(app, SessionToken(app, component)).buildAsync()
        assertTrue(PlayerTestSupport.idleUntil { future.isDone })
        val mediaController = future.get()
        mediaController.setMediaItems(listOf(PlayerTestSupport.clipMeta(4, "bg.mp4").toMediaItemBuilder().build()), 0, 0L)
        mediaController.prepare()
        mediaController.play()

        val player = service.player!!
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        assertEquals("bg.mp4", player.mediaMetadata.title.toString())
        mediaController.release()
    }
}
