package com.lantarix.pivideoplayer.player

import android.media.AudioManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.media3.common.VideoSize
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
 * Gestures: a double tap in the middle pauses, a vertical drag on the left raises the
 * brightness and on the right the volume, each with its overlay.
 */
@RunWith(RobolectricTestRunner::class)
class GestureTest {

    @Before fun codecs() = PlayerTestSupport.registerCodecs()

    @After fun clear() = PlayerTestSupport.clearCodecs()

    private fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long, time: Long) {
        val event = MotionEvent.obtain(downTime, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A drag from (x, y) upwards by [distance] in 30 px steps. */
    private fun dragUp(view: View, x: Float, y: Float, distance: Int) {
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, down)
        for (moved in 30..distance step 30) touch(view, MotionEvent.ACTION_MOVE, x, y - moved, down, down + moved)
        touch(view, MotionEvent.ACTION_UP, x, y - distance, down, down + distance + 10)
    }

    @Test
    fun doubleTapAndDragsControlPlaybackBrightnessAndVolume() {
        val app = PlayerTestSupport.setUpApp()
        val player = PlayerTestSupport.startService(app).get().player!!
        val activity = PlayerTestSupport.launch(PlayerTestSupport.queueIntent(app, arrayListOf(PlayerTestSupport.clipMeta()), 0)).get()
        assertTrue(PlayerTestSupport.idleUntil { player.isPlaying })
        // The shadow decoder reports no video size; the screen's player listener is told it as
        // the renderer would.
        activity.playerController!!.playerListener!!.onVideoSizeChanged(VideoSize(320, 240))
        assertTrue(activity.binding.playerView.seekStepMs > 0)
        val area = activity.binding.playerView.findViewById<View>(R.id.touch_area)!!
        val width = activity.binding.playerView.seekStepMs.toFloat()

        player.seekTo(0L)
        player.play()
        val t = SystemClock.uptimeMillis()
        touch(area, MotionEvent.ACTION_DOWN, width / 2, 200f, t, t)
        touch(area, MotionEvent.ACTION_UP, width / 2, 200f, t, t + 50)
        touch(area, MotionEvent.ACTION_DOWN, width / 2, 200f, t + 100, t + 100)
        touch(area, MotionEvent.ACTION_UP, width / 2, 200f, t + 100, t + 150)
        assertFalse(player.playWhenReady)

        val brightness = activity.brightness
        dragUp(area, width / 4, 400f, 300)
        assertTrue(activity.brightness > brightness)

        val audio = app.getSystemService(AudioManager::class.java)!!
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        dragUp(area, width * 3 / 4, 400f, 300)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume)
        // The overlay showed the new volume, and went when the finger lifted.
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), activity.binding.volumeProgress.progress)
        assertEquals(View.GONE, activity.binding.volumeLayout.visibility)
    }
}
