package app.playback

import app.media4.VideoUtils
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

/**
 * Counts the seconds played while the service's player plays: the app's total playing time and
 * the seconds played of the current video.
 */
object PlaybackTimer {
    @JvmField var isRunning = false
    @JvmField var timer = Timer()

    @JvmStatic
    fun start() {
        if (isRunning) return
        isRunning = true
        timer = Timer("PlaybackTimer", true)
        timer.scheduleAtFixedRate(1000L, 1000L) {
            VideoUtils.lastClickTime++
            VideoUtils.lastPlayedId++
        }
    }

    @JvmStatic
    fun stop() {
        if (!isRunning) return
        isRunning = false
        timer.cancel()
    }
}
