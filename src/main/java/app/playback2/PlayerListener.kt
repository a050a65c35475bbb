package app.playback2

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import app.media.MediaIds
import app.session.NowPlaying
import app.session.TransitionSource
import com.lantarix.pivideoplayer.service.AppPlaybackService

/**
 * Mode 0 (created by the playback service) records history entries while playing;
 * mode 1 records where each media item transition came from.
 */
class PlayerListener : Player.Listener {

    val mode: Int

    /** The item last recorded, so an item is recorded once when it starts playing. */
    var recordedItem: MediaItem? = null

    constructor() {
        mode = 1
    }

    constructor(service: AppPlaybackService) {
        mode = 0
    }

    override fun onEvents(player: Player, events: Player.Events) {
        when (mode) {
            0 -> {
                // Records an item when it starts playing: in the batch of its transition, or when
                // playback starts on an item not recorded yet (the first item of a queue).
                val started = events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION) ||
                    (events.contains(Player.EVENT_IS_PLAYING_CHANGED) && player.currentMediaItem != recordedItem)
                if (started && player.isPlaying) {
                    recordedItem = player.currentMediaItem
                    player.currentMediaItem?.let { AppPlaybackService.recordHistoryEntry(it) }
                }
            }
            else -> {}
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        if (mode == 0) return

        val uri = mediaItem?.localConfiguration?.uri
        val url = uri?.toString()
        if (url != null) {
            var source: String? = "auto_advance"
            // Repeat and auto transitions keep "auto_advance". A seek counts as "skipped_to"
            // unless autoSkip was set. A playlist change takes pendingSource, else lastSource for
            // the same uri, else "resume". Any other reason reuses lastSource.
            if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT &&
                reason != Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
            ) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) {
                    if (!TransitionSource.autoSkip) {
                        source = "skipped_to"
                    }
                } else if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
                    source = TransitionSource.pendingSource
                        ?: if (url == TransitionSource.lastUri) TransitionSource.lastSource else "resume"
                } else {
                    source = TransitionSource.lastSource
                }
            }
            // pendingSource and autoSkip are one-shot: any transition with a uri consumes them.
            TransitionSource.lastSource = source
            TransitionSource.lastUri = url
            TransitionSource.pendingSource = null
            TransitionSource.autoSkip = false
        }

        // Runs even when uri is null, so mediaId follows every transition.
        NowPlaying.mediaId = MediaIds.fromUri(uri)
    }
}
