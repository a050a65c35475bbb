/*
 * Copies the test clip into a folder under filesDir with a same-named .srt beside it, opens it,
 * and picks the first subtitle row. It then destroys the screen, restarts codecs and service, and
 * opens the same metadata again. The choice is observed through the current media item's first
 * subtitle configuration id and the player view's subtitlePath, so it must outlast the screen and
 * the service.
 */
package com.lantarix.pivideoplayer.player

import android.view.View
import android.widget.LinearLayout
import app.media.tracks.VideoMetaData
import com.lantarix.pivideoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Subtitles: a .srt beside the video with the same name is offered in the subtitle
 * dialog, loads when picked, and is loaded again the next time the video opens.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    /**
     * Reads through the screen's own controller, so it reflects the player the screen is bound to;
     * it is null until a media item with a subtitle configuration is set.
     */
    private fun externalSubtitleId(activity: com.lantarix.pivideoplayer.ui.activity.PlayerActivity): String? =
        activity.playerController?.player?.currentMediaItem?.localConfiguration?.subtitleConfigurations?.firstOrNull()?.id

    @Test
    fun offersLoadsAndRemembersTheSameNameSubtitle() {
        val app = PlayerTestSupport.setUpApp()
        val folder = File(app.filesDir, "Movies").apply { mkdirs() }
        val video = File(folder, "movie.mp4").also { PlayerTestSupport.clip.copyTo(it, true) }
        // One SRT cue running from 0 to 0.9 seconds.
        File(folder, "movie.srt").writeText("1\n00:00:00,000 --> 00:00:00,900\nHello\n")
        // The size passed is the copied file's real length, taken after the copy.
        val meta = VideoMetaData(9, 1000L, video.length(), "movie.mp4", video.path)

        var player = PlayerTestSupport.startService(app).get().player!!
        var screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(meta), 0))
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        val activity = screen.get()
        activity.binding.controlView.show()
        activity.binding.controlView.findViewById<View>(R.id.settings_button)!!.performClick()

        val dialog = activity.binding.playerView.subtitleDialog!!
        val rows = dialog.findViewById<LinearLayout>(R.id.radio_button_list)!!
        // With the .srt present the dialog lists two rows, and the first one is picked.
        assertEquals(2, rows.childCount)
        rows.getChildAt(0).findViewById<View>(R.id.radio_button)!!.performClick()
        assertTrue(PlayerTestSupport.idleUntil { externalSubtitleId(activity) == "pi_external_subtitle" })

        screen.pause().stop().destroy()
        // The condition is never true, so this only idles for the given timeout and lets pending
        // work from the teardown finish before the second launch.
        PlayerTestSupport.idleUntil(2_000) { false }
        // Codecs are cleared and registered again, so the second player starts from a fresh
        // registration.
        PlayerTestSupport.clearCodecs()
        PlayerTestSupport.registerCodecs()

        player = PlayerTestSupport.startService(app).get().player!!
        screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(meta), 0))
        assertTrue(PlayerTestSupport.idleUntil { externalSubtitleId(screen.get()) == "pi_external_subtitle" })
        // The path must be the .srt beside the video, which shows that the remembered subtitle was
        // found again rather than only an id carried over.
        assertEquals(File(folder, "movie.srt").path, screen.get().binding.playerView.subtitlePath)
    }
}
