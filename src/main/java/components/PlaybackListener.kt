package components

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import app.media2.PipController

/**
 * Keeps the picture-in-picture params in step with the player: the middle action follows
 * play/pause and the aspect ratio follows the video's size.
 */
class PlaybackListener(
    val controller: PipController,
    val kind: Int,
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        controller.updatePipParams()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        controller.updatePipParams()
    }
}
