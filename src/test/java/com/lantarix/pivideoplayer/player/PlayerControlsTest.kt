/*
 * Plays a two-item queue and works through the screen's controls in one sequence, each assertion
 * relying on the state the previous step left. Play/pause toggles playWhenReady, and next and
 * previous move between index 0 and 1 with the title following. Repeat steps to ONE then ALL, full
 * screen sets RESIZE_MODE_FILL, and lock sets the view's playerReady flag. The app's control view
 * shows and hides the top bar while media3's own controller stays hidden. The view with id
 * subtitle_button is expected to request sensor landscape, and close finishes the activity.
 */
package com.lantarix.pivideoplayer.player

import android.content.pm.ActivityInfo
import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import com.lantarix.pivideoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The controls: play/pause, next/previous, lock, resize, repeat, rotate, the title, the
 * controller's showing and hiding, and close.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun controlsActOnThePlayerAndTheScreen() {
        val app = PlayerTestSupport.setUpApp()
        val player = PlayerTestSupport.startService(app).get().player!!
        val queue = arrayListOf(PlayerTestSupport.clipMeta(1, "one.mp4"), PlayerTestSupport.clipMeta(2, "two.mp4"))
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, queue, 0)).get()
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        val view = activity.binding.playerView
        assertEquals("one.mp4", view.titleView.text.toString())

        // These clicks take effect at once: playWhenReady is checked right after each one, with no
        // waiting.
        activity.playPauseButton.performClick()
        assertFalse(player.playWhenReady)
        activity.playPauseButton.performClick()
        assertTrue(player.playWhenReady)

        activity.nextButton.performClick()
        // Polled, since the item change and the title update arrive only after the player moves.
        assertTrue(PlayerTestSupport.idleUntil { player.currentMediaItemIndex == 1 && view.titleView.text.toString() == "two.mp4" })
        // Within the first 10 s, previous goes back an item.
        activity.prevButton.performClick()
        assertTrue(PlayerTestSupport.idleUntil { player.currentMediaItemIndex == 0 })

        val repeat = view.findViewById<View>(R.id.repeat_button)!!
        // Two clicks are expected to step the mode to ONE and then ALL, so they must stay in this
        // order.
        repeat.performClick()
        assertEquals(Player.REPEAT_MODE_ONE, player.repeatMode)
        repeat.performClick()
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)

        activity.fullScreenButton.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.playerView.resizeMode)

        // The lock button is expected to set playerReady; a click on the view's fullscreenButton
        // while locked is expected to clear it.
        activity.screenLockButton.performClick()
        assertTrue(view.playerReady)
        view.fullscreenButton.performClick()
        assertFalse(view.playerReady)

        activity.binding.controlView.show()
        assertEquals(View.VISIBLE, view.topBar.visibility)
        // The app draws its own controller; media3's stock one inside the player view stays off.
        assertFalse(view.playerView.isControllerFullyVisible)
        activity.binding.controlView.hide()
        assertEquals(View.GONE, view.topBar.visibility)

        activity.binding.controlView.findViewById<View>(R.id.subtitle_button)!!.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)

        // Closing from the view's close button must finish the activity.
        view.findViewById<View>(R.id.close_btn)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
