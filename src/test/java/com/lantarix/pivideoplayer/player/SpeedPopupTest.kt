/*
 * Plays one clip, shows the controls and clicks the speed label to open the popup kept on the
 * activity. It then steps the speed and checks the player's playback parameters and the popup's
 * label together. Dismissing the popup clears the activity's reference.
 */
package com.lantarix.pivideoplayer.player

import android.widget.TextView
import com.lantarix.pivideoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Speed: the speed label opens the popup, whose buttons step the speed by 0.25x within 0.25x-4x. */
@RunWith(RobolectricTestRunner::class)
class SpeedPopupTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun stepsTheSpeedWithinItsRange() {
        val app = PlayerTestSupport.setUpApp()
        val player = PlayerTestSupport.startService(app).get().player!!
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0)).get()
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        // The controls must be showing for the speed label to be laid out and clickable.
        activity.binding.controlView.show()

        activity.binding.controlView.findViewById<TextView>(R.id.speed_label)!!.performClick()
        val popup = activity.popupWindow
        assertNotNull(popup)
        val faster = popup!!.contentView.findViewById<TextView>(R.id.speed_increase)!!
        faster.performClick()
        assertEquals(1.25f, player.playbackParameters.speed)
        assertEquals("1.25x", popup.contentView.findViewById<TextView>(R.id.speed_value)!!.text.toString())
        // From 1.25x, twenty more steps of 0.25x would reach 6.25x; the speed staying at 4x shows
        // the upper clamp.
        repeat(20) { faster.performClick() }
        assertEquals(4f, player.playbackParameters.speed)

        popup.dismiss()
        // The null shows that dismissing resets the activity's popupWindow field, not only the
        // window itself.
        assertNull(activity.popupWindow)
    }
}
