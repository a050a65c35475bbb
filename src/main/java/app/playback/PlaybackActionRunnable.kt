/*
 * Runnable built from a URI appends a whole-second TimeRange under the URI's string key to
 * ReplayState; built from a player view, it passes the view and both times on.
 */
package app.playback

import android.net.Uri
import com.lantarix.pivideoplayer.helpers.ReplayState
import com.smaato.sdk.video.vast.vastplayer.VideoPlayerView
import model.TimeRange

class PlaybackActionRunnable private constructor(
    val kind: Int,
    val payload: Any,
    val startMs: Long,
    val endMs: Long,
) : Runnable {
    constructor(placement: AdPlacement, uri: Uri, startMs: Long, endMs: Long) : this(
        kind = 0,
        payload = uri,
        startMs = startMs,
        endMs = endMs
    )

    constructor(view: VideoPlayerView, startMs: Long, endMs: Long) : this(
        kind = 1,
        payload = view,
        startMs = startMs,
        endMs = endMs
    )

    override fun run() {
        when (kind) {
            // Each bound is truncated separately, so 1,500..4,999 ms is stored as 1..4.
            0 -> ReplayState.appendEntries(
                (payload as Uri).toString(),
                TimeRange(startMs / 1000, endMs / 1000),
            )

            else -> VideoPlayerView.a(payload as VideoPlayerView, startMs, endMs)
        }
    }
}
