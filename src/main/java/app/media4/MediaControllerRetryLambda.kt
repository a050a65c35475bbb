/*
 * A no-argument callback that restarts background playback by passing the same context, items and
 * start position back to PlaybackLauncher.startBackgroundPlayback.
 */
package app.media4

import android.content.Context
import app.media.tracks.VideoMetaData

internal class MediaControllerRetryLambda(
    private val context: Context,
    private val mediaItems: ArrayList<VideoMetaData>,
    private val startPosition: Int
) : () -> Unit {

    override fun invoke() {
        PlaybackLauncher.startBackgroundPlayback(context, mediaItems, startPosition)
    }
}
