package callbacks

import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import app.listeners.loadLastSelectedAudioTrack
import app.player2.TrackController
import app.playback.BasePlaybackService
import app.playback.PlaybackTimer
import app.session.TransitionSource
import com.lantarix.pivideoplayer.helpers.ErrorMessages
import com.lantarix.pivideoplayer.helpers.PlaybackErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import playback.FailureReason

/**
 * Player listener. Kind 1 (target the player screen's TrackController) routes the player's errors,
 * tracks and item changes to the player screen; kind 2 (target the playback service) moves the
 * service's player on to the next item when it pauses at the end of one.
 */
class PlayerEventsListener(
    val target: Any,
    val kind: Int,
) : Player.Listener {

    /** The item whose remembered audio track was restored last, so it is restored once per item. */
    var audioRestoredFor: MediaItem? = null

    override fun onPlayerError(error: PlaybackException) {
        if (kind != 1) return
        val controller = target as TrackController
        val activity = controller.hostActivity ?: return
        val player = controller.player
        val mediaItem = player?.currentMediaItem
        val mediaUri = mediaItem?.localConfiguration?.uri?.toString()
        val windowIndex = player?.currentMediaItemIndex ?: activity.currentWindow
        val videoMetaData = activity.videoList.getOrNull(windowIndex)
        val reason = FailureReason.of(error, videoMetaData?.path ?: mediaUri)
        PlaybackErrorLogger.logPlaybackError(
            error, player, videoMetaData, windowIndex,
            activity.lifecycle.currentState < Lifecycle.State.STARTED,
            reason, null, TransitionSource.lastSource ?: "unknown"
        )
        activity.hideLoading()
        val title = mediaItem?.mediaMetadata?.title?.toString() ?: videoMetaData?.title
        activity.showPlaybackError(
            reason, error, mediaUri, videoMetaData, ErrorMessages.displayName(title), player?.playWhenReady ?: false
        )
    }

    /**
     * A video track the device cannot decode is reported; otherwise, once per item, the audio
     * track the user chose for the video before is selected again (read off the main thread).
     */
    override fun onTracksChanged(tracks: Tracks) {
        if (kind != 1) return
        val controller = target as TrackController
        val activity = controller.hostActivity ?: return
        if (activity.handleUnsupportedCodec()) return
        val item = controller.player?.currentMediaItem ?: return
        if (tracks.groups.isEmpty() || item == audioRestoredFor) return
        audioRestoredFor = item
        if (activity.currentWindow < activity.videoList.size) {
            GlobalScope.launch(Dispatchers.IO) { activity.loadLastSelectedAudioTrack() }
        }
    }

    /** The screen turns to the video's orientation once its size is known. */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (kind != 1) return
        val activity = (target as TrackController).hostActivity ?: return
        activity.updateOrientation(videoSize.width, videoSize.height)
    }

    /**
     * The screen stays on while the video plays (kind 1); the service counts the seconds played
     * (kind 2).
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (kind == 2) {
            if (isPlaying) PlaybackTimer.start() else PlaybackTimer.stop()
            return
        }
        if (kind != 1) return
        val activity = (target as TrackController).hostActivity ?: return
        if (isPlaying) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * When the player moves to another item by itself or by a seek, the screen follows it: its
     * window and current video change, and that video's subtitle and resume position are applied.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (kind != 1) return
        if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && reason != Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) return
        val controller = target as TrackController
        val activity = controller.hostActivity ?: return
        val player = controller.player ?: return
        val windowIndex = player.currentMediaItemIndex
        if (windowIndex == activity.currentWindow || windowIndex >= activity.videoList.size) return
        activity.saveSubtitleForWindow(activity.currentWindow)
        activity.currentWindow = windowIndex
        activity.playbackPosition = 0L
        controller.currentItem.value = activity.videoList[windowIndex]
        activity.loadLastSelectedSubtitle()
    }

    /**
     * The service's player pauses at the end of every item; it then goes on with the same item
     * (repeat one) or the next one, as an automatic move.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (kind != 2) return
        if (playWhenReady || reason != Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) return
        val player = (target as BasePlaybackService).player ?: return
        if (player.repeatMode == Player.REPEAT_MODE_ONE) {
            player.seekTo(player.currentMediaItemIndex, 0L)
            player.play()
        } else if (player.hasNextMediaItem()) {
            TransitionSource.autoSkip = true
            player.seekToNextMediaItem()
            player.play()
        }
    }
}
