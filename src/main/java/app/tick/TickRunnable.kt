package app.tick

import app.playback2.PlaybackTracker
import com.lantarix.pivideoplayer.helpers.ReplayState

/** Records, once a second while the video plays, how far into it playback has got. */
class TickRunnable(val tracker: PlaybackTracker, val kind: Int) : Runnable {
    override fun run() {
        ReplayState.updateMaxTime(tracker.onReady() as Long)
        tracker.handler.postDelayed(this, 1000)
    }
}
