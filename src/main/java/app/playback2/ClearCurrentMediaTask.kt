/*
 * Removes the tracker's current media, when set, from the shared track registry.
 */
package app.playback2

import app.stats.TrackRegistry

class ClearCurrentMediaTask(
    val tracker: PlaybackTracker
) : Runnable {
    override fun run() {
        val media = tracker.currentMedia ?: return
        TrackRegistry.tracks.remove(media)
    }

}
