package com.lantarix.pivideoplayer.player

import android.os.Looper
import android.support.v4.media.session.PrefsHolder
import app.tooltip.SlotState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Discovery tooltips: for a user who had the app before the feature, the controls'
 * tooltip shows 17 s after the controls went if they are up again, and the screen's
 * other tooltip waits for the slot.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTooltipTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun showsOneTooltipAtATime() {
        val app = PlayerTestSupport.setUpApp()
        PrefsHolder.store.putInt(20000, "installed_version_code")
        val player = PlayerTestSupport.startService(app).get().player!!
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0)).get()
        assertTrue(PlayerTestSupport.idleUntil { player.playbackState != 1 })
        val (queue, controls, gesture) = activity.tooltipControllers!!
        // The wait above moves the fake clock as far as the player's start takes, so the controls
        // may have hidden by themselves already and scheduled a show at another time; that one goes.
        controls.cancelScheduledShow()
        gesture.cancelScheduledShow()

        activity.binding.controlView.show()
        activity.binding.controlView.hide()
        // The tooltip comes 17 s after the controls went, if they are up again by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        activity.binding.controlView.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        assertEquals(SlotState.CLAIMED, queue.state)
        assertNotNull(controls.balloon)
        assertEquals(controls, queue.pendingShow)
        assertNull(gesture.balloon)
    }
}
