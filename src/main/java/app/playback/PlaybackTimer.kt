package app.playback

import util.PlaybackStats
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

/**
 * Counts the seconds played while the service's player plays: the app's total playing time, this
 * app session's and the current video's.
 */
object PlaybackTimer {
    @JvmField var isRunning = false
    @JvmField var timer = Timer()

    @JvmStatic
    fun start() {
        if (isRunning) return
        isRunning = true
        timer.cancel()
        timer = Timer("PlaybackTimer", true)
        timer.scheduleAtFixedRate(1000L, 1000L) {
            PlaybackStats.totalPlayingTime++
            PlaybackStats.currentAppSessionPlayedTimeInSec++
            PlaybackStats.currentVideoPlayedTimeInSec++
        }
    }

    @JvmStatic
    fun stop() {
        if (!isRunning) return
        isRunning = false
        timer.cancel()
    }
}
