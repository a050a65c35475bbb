/*
 * Checks that with background play switched on and the resume option set to resume,
 * PlaybackLauncher.startBackgroundPlayback starts AppPlaybackService and its player plays the
 * queued clip from a position stored in the database. The test first seeds the preference, the
 * resume option and the saved row, then creates the service and maps a media3 session bind intent
 * to that same service instance. After the launch it waits for playback and checks the activation
 * source, then destroys the service and expects the background-playback flag to be cleared.
 */
package com.lantarix.pivideoplayer.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PrefsHolder
import androidx.media3.session.MediaSessionService
import app.media4.PlaybackLauncher
import app.playback.BackgroundPlaybackState
import app.playback.util.MediaHelper
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.service.AppPlaybackService
import entity.VideoInfo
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
 * Background play: with the preference on, a tap goes through PlaybackLauncher's media3
 * MediaController to the service's session, which plays the item from its saved position.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundLaunchTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun aTapWithBackgroundPlayOnPlaysInTheServiceFromTheSavedPosition() {
        val app = PlayerTestSupport.setUpApp()
        // This is the package's default preferences file name; commit writes synchronously, so the
        // flag is stored before the launch reads it.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(app.getString(R.string.pref_key_background_play), true).commit()
        PrefsHolder.store.putString(app.getString(R.string.resume_options_key), app.getString(R.string.resume_option_resume_value))
        // Id 4 and title bg.mp4 over the shared clip file; the title is what the player's metadata
        // is checked against below.
        val meta = PlayerTestSupport.clipMeta(4, "bg.mp4")
        // Room refuses main-thread queries by default, so the upsert runs on its own executor, and
        // get() blocks until the row exists.
        Executors.newSingleThreadExecutor().submit {
            // The last argument, 500, is the position the test later expects playback to be at or
            // past.
            DatabaseService.getInstance(app).videoInfoDao().upsertVideoInfo(VideoInfo(0, meta.title, meta.duration, meta.size, 500L))
        }.get()
        val controller = PlayerTestSupport.startService(app)
        val service = controller.get()
        val component = ComponentName(app, AppPlaybackService::class.java)
        // startService only maps the local bind intent, so the MediaController's SERVICE_INTERFACE
        // bind needs its own mapping to reach this service.
        val sessionIntent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app.packageName, AppPlaybackService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sessionIntent, component, service.onBind(sessionIntent))

        PlaybackLauncher.startBackgroundPlayback(app, arrayListOf(meta), 0)

        // The launcher must start the service as well as bind it.
        assertEquals(AppPlaybackService::class.java.name, shadowOf(app).allStartedServices.last().component!!.className)
        val player = service.player!!
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        assertEquals("bg.mp4", player.mediaMetadata.title.toString())
        // At or past 500, not equal to it, because the clip keeps playing after the resume.
        assertTrue(player.currentPosition >= 500L)
        assertEquals(true, BackgroundPlaybackState.active.value)
        // The source names the path taken: the stored preference here, "player_icon" when the
        // screen's toggle is used.
        assertEquals("remembered_preference", MediaHelper.lastActivationSource)
        // The system stops the service: the banner's flag goes with it.
        controller.destroy()
        assertEquals(false, BackgroundPlaybackState.active.value)
    }
}
