package app.media4

import android.content.Context
import android.widget.Toast
import app.library.FileState
import app.media.tracks.VideoMetaData
import com.lantarix.pivideoplayer.R

/**
 * A tap on a video at [path] waiting for its availability check: a file found gone is reported
 * and not played; any other answer starts playback of [metaDataList] at [position].
 */
class LoadState(
    val path: String,
    val context: Context,
    val metaData: VideoMetaData,
    val position: Int,
    val metaDataList: ArrayList<VideoMetaData>,
) {
    operator fun invoke() {
        PlaybackLauncher.lazyTask.value.probe(path) { state ->
            if (state == FileState.UNAVAILABLE || state == FileState.STALE) {
                Toast.makeText(context, R.string.playback_error_body_missing, Toast.LENGTH_SHORT).show()
            } else {
                PlaybackLauncher.startBackgroundPlayback(context, metaDataList, position)
            }
        }
    }
}
