/*
 * Enables the PiP system feature, plays a two-item queue, and checks the PiP params built by the
 * screen carry three actions. It then checks that the PiP button puts the activity into PiP mode
 * and sets PipState.inPip. It also checks that broadcasts on the app's pip control action change
 * playback. The test delivers the mode-change callback itself before sending any broadcast.
 */
package com.lantarix.pivideoplayer.player

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import com.lantarix.pivideoplayer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.PipState

/**
 * Picture-in-picture: the PiP button takes the player into PiP with the previous,
 * play/pause and next actions, and the PiP window's actions reach the player.
 */
@RunWith(RobolectricTestRunner::class)
class PictureInPictureTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    @Test
    fun pipButtonEntersPipAndItsActionsControlPlayback() {
        val app = PlayerTestSupport.setUpApp()
        // Declares the feature so the device reports PiP support to the code under test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val player = PlayerTestSupport.startService(app).get().player!!
        val queue = arrayListOf(PlayerTestSupport.clipMeta(1, "a.mp4"), PlayerTestSupport.clipMeta(2, "b.mp4"))
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, queue, 0)).get()
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })

        // buildPipParams is called directly, so the action count is checked before PiP is entered.
        assertEquals(3, activity.pipController.buildPipParams().actions.size)
        activity.binding.playerView.findViewById<View>(R.id.pip_button)!!.performClick()
        assertTrue(activity.isInPictureInPictureMode)
        assertTrue(PipState.inPip.value == true)
        // The system reports the mode change, and the window's actions start arriving.
        activity.onPictureInPictureModeChanged(true, Configuration())

        // setPackage makes the broadcast explicit to the app's own package.
        val control = Intent("com.lantarix.pivideoplayer.pip.ACTION_PIP_CONTROL").setPackage(app.packageName)
        // The test expects the extra value 2 to leave playWhenReady false.
        app.sendBroadcast(Intent(control).putExtra("pip_control", 2))
        // The condition never holds, so this only advances the looper for 200 ms of wall time to
        // let the broadcast and the player command run; the false result is ignored.
        PlayerTestSupport.idleUntil(200) { false }
        assertFalse(player.playWhenReady)
        app.sendBroadcast(Intent(control).putExtra("pip_control", 3))
        // Value 3 is expected to move to index 1, the second item; it is polled because the item
        // change happens on the player's thread.
        assertTrue(PlayerTestSupport.idleUntil { player.currentMediaItemIndex == 1 })
    }
}
