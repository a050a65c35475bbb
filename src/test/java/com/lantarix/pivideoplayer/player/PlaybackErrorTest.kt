/*
 * Both cases drive PlayerActivity into the dialog tagged "PlaybackErrorDialog" and read its
 * "reason" argument. One queues a text file named broken.mp4 ahead of the real clip and expects
 * "unrecognized", then the play-next button moving to index 1 and playing. The other registers no
 * video decoder and expects "unsupported_codec", with the activity's unsupportedCodecState holding
 * a URI. Each test registers codecs itself because they need different decoder sets, so there is
 * no @Before.
 */
package com.lantarix.pivideoplayer.player

import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.media.tracks.VideoMetaData
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A video that cannot be played opens PlaybackErrorDialog (continue with the next video or
 * close), and a video whose codec the device lacks is reported as an unsupported codec.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackErrorTest {

    @After fun clear() = PlayerTestSupport.clearCodecs()

    private fun errorDialog(activity: PlayerActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("PlaybackErrorDialog") as DialogFragment?

    @Test
    fun anUnplayableFileOffersTheNextVideo() {
        PlayerTestSupport.registerCodecs()
        val app = PlayerTestSupport.setUpApp()
        // Plain text in an .mp4 name, so the file has no recognizable media container.
        val bad = File(app.cacheDir, "broken.mp4").apply { writeText("this is not a video at all") }
        val player = PlayerTestSupport.startService(app).get().player!!
        // Built by hand with id 5, duration 1000, the file's real length, title and path, and
        // followed by the good clip so a next item exists.
        val queue = arrayListOf(VideoMetaData(5, 1000L, bad.length(), "broken.mp4", bad.path), PlayerTestSupport.clipMeta())
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, queue, 0)).get()

        // The error arrives after the player tries to load, so the dialog is polled for.
        assertTrue(PlayerTestSupport.idleUntil { errorDialog(activity) != null })
        val dialog = errorDialog(activity)!!
        assertEquals("unrecognized", dialog.requireArguments().getString("reason"))
        dialog.dialog!!.findViewById<Button>(R.id.buttonPlayNext)!!.performClick()
        assertTrue(PlayerTestSupport.idleUntil { player.currentMediaItemIndex == 1 && player.isPlaying })
    }

    @Test
    fun aMissingDecoderIsReportedAsAnUnsupportedCodec() {
        // video = false registers only the AAC decoder, leaving the clip's H.264 track without
        // one.
        PlayerTestSupport.registerCodecs(video = false)
        val app = PlayerTestSupport.setUpApp()
        PlayerTestSupport.startService(app)
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0)).get()

        assertTrue(PlayerTestSupport.idleUntil { errorDialog(activity) != null })
        assertEquals("unsupported_codec", errorDialog(activity)!!.requireArguments().getString("reason"))
        assertNotNull(activity.unsupportedCodecState.unsupportedUri)
    }
}
