/*
 * Plays a clip through PlayerTestSupport's service and PlayerActivity, then picks the no-audio row
 * in the audio track dialog. Reopening the same clip must bring audio back disabled. audioDisabled
 * asks the player's track selector whether the audio renderer is disabled, and reports false
 * before track info exists. Codecs are registered before and cleared after each test. They are
 * also cleared and registered again between the two sessions, so the second player starts with
 * fresh ones.
 */
package com.lantarix.pivideoplayer.player

import android.view.View
import android.widget.LinearLayout
import androidx.media3.common.C
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Audio tracks: the audio dialog lists the video's tracks and "no audio"; the choice is
 * remembered (selected_audio_id) and restored the next time the video opens.
 */
@RunWith(RobolectricTestRunner::class)
class AudioTrackTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    private fun audioDisabled(activity: PlayerActivity): Boolean {
        val selector = activity.playerController!!.trackSelector
        // Before tracks are mapped there is no renderer to check, so audio counts as enabled.
        val mapped = selector.currentMappedTrackInfo ?: return false
        // first throws NoSuchElementException if no renderer has the audio type.
        val audio = (0 until mapped.rendererCount).first { mapped.getRendererType(it) == C.TRACK_TYPE_AUDIO }
        return selector.parameters.getRendererDisabled(audio)
    }

    @Test
    fun noAudioIsRememberedForTheVideo() {
        val app = PlayerTestSupport.setUpApp()
        var player = PlayerTestSupport.startService(app).get().player!!
        var screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0))
        // Waits for playback so the track info the dialog lists is there.
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        val activity = screen.get()
        activity.binding.controlView.show()
        // In this control view, the button with id previous_button is what opens the audio track
        // dialog.
        activity.binding.controlView.findViewById<View>(R.id.previous_button)!!.performClick()

        val rows = activity.binding.playerView.audioTrackDialog!!.findViewById<LinearLayout>(R.id.radio_button_list)!!
        // Two rows means one audio track plus the no-audio entry, which is row 1 and is clicked
        // next.
        assertEquals(2, rows.childCount)
        assertFalse(audioDisabled(activity))
        rows.getChildAt(1).findViewById<View>(R.id.radio_button)!!.performClick()
        assertTrue(audioDisabled(activity))

        // The condition is never true, so idleUntil runs its full wait, leaving time for the
        // choice to be stored before teardown.
        PlayerTestSupport.idleUntil(2_000) { false }
        // Unwinds the whole lifecycle so the next launch is a new activity.
        screen.pause().stop().destroy()
        PlayerTestSupport.clearCodecs()
        PlayerTestSupport.registerCodecs()

        player = PlayerTestSupport.startService(app).get().player!!
        screen = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0))
        // Passes only when the new session plays with the audio renderer disabled, showing the
        // choice came back for the same clip.
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying && audioDisabled(screen.get()) })
    }
}
