package app.listeners

import app.media.tracks.VideoMetaData
import app.media4.VideoRecordsUtil
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Computes the subtitle path of a video and hands it to [preloadSubtitle] on the main thread
 * if the file exists; otherwise clears the player view's subtitle path.
 *
 * @param track    the video whose subtitle path to compute
 * @param videoUri the video the subtitle belongs to
 */
suspend fun PlayerActivity.subtitleFileCoroutine(track: VideoMetaData, videoUri: String) {

    // The existence check is file I/O on the caller's dispatcher. Only the handover below switches
    // to Main.
    val subtitlePath = VideoRecordsUtil.getSubtitlePath(track)
    val file = File(subtitlePath)

    // Only preload the subtitle if the file actually exists
    if (!file.exists()) {
        // With no file, the view's path is cleared so an earlier subtitle path is not kept.
        binding.playerView.subtitlePath = ""
        return
    }

    // `videoUri` is passed through so `preloadSubtitle` can drop the result if the current video
    // changed meanwhile.
    withContext(Dispatchers.Main) { preloadSubtitle(videoUri, subtitlePath) }
}
