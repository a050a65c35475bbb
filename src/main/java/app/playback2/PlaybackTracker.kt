/*
 * Tracks playback of each media item as a Player listener and reports damage statistics when the
 * item ends, fails or is replaced. A media transition first flushes stats for the outgoing item.
 * It then loads the new item's saved replay ranges into the shared ReplayState and builds its
 * TrackInfo. Playing starts a tick runnable and, for registered tracks, a delayed removal task;
 * pausing cancels both. ReplayState.paused acts as a sent flag, so stats go out once per item
 * until the next transition re-arms it.
 */
package app.playback2

import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.intervals.mergeRanges
import app.stats.TrackInfo
import app.stats.TrackRegistry
import app.tick.TickRunnable
import com.lantarix.pivideoplayer.helpers.DamageSummary
import com.lantarix.pivideoplayer.helpers.ReplayState

class PlaybackTracker(
    val handler: Handler,
    val shouldTrack: PlaybackQuery,
    val onReady: PlaybackQuery,
    val onStats: (DamageSummary) -> Unit,
    val onMediaError: (TrackInfo) -> Unit,
    val isEnabled: PlaybackQuery
) : Player.Listener {

    var lastUrl: String? = null
    var currentMedia: TrackInfo? = null
    val tickRunnable = TickRunnable(this, 25)

    /**
     * Runs 10 s after playback starts, and only if the media is registered; a pause cancels it
     * first, so removal needs 10 s of unbroken play.
     */
    val recheckTask = ClearCurrentMediaTask(this)

    override fun onPlayerError(error: PlaybackException) {
        val wasReplaying = mergeRanges(ReplayState.items).isNotEmpty()
        // Errors in RetryErrorCodes count only while the item already has replay ranges; a
        // malformed container always counts.
        val isRetryable = wasReplaying && error.errorCode in RetryErrorCodes.codes
        if (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED || isRetryable) {
            currentMedia?.let(onMediaError)
        }
        sendStats(PlaybackException.getErrorCodeName(error.errorCode))
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        ReplayState.updateMaxTime(oldPosition.positionMs)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            startTracking()
        } else {
            stopTracking()
        }
    }

    fun sendStats(skipReason: String) {
        val url = ReplayState.currentKey
        val summary = if (url != null && !ReplayState.paused) {
            ReplayState.paused = true
            val seen = ReplayState.seenKeys
            seen.remove(url)
            seen.add(url)
            // Removing then re-adding moves url to the end, so dropping first() keeps at most 8
            // keys.
            if (seen.size > 8) seen.remove(seen.first())
            val intervals = mergeRanges(ReplayState.items)
            if (intervals.isNotEmpty()) {
                // The ranges are in whole seconds.
                val totalSec = intervals.sumOf { it.end - it.start }
                DamageSummary(
                    endError = skipReason,
                    damagedSpots = intervals.size,
                    affectedSeconds = totalSec.toInt(),
                    // maxTime is in ms.
                    watchedPastDamage = ReplayState.maxTime / 1000 > intervals.last().start
                )
            } else {
                null
            }
        } else {
            null
        }
        summary?.let(onStats)
    }

    fun startTracking() {
        // Clearing first keeps repeated starts from posting the same runnables twice.
        stopTracking()
        handler.postDelayed(tickRunnable, 1000)
        val media = currentMedia
        if (media != null && media in TrackRegistry.tracks) {
            handler.postDelayed(recheckTask, 10000)
        }
    }

    fun stopTracking() {
        handler.removeCallbacks(tickRunnable)
        handler.removeCallbacks(recheckTask)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val uri = mediaItem?.localConfiguration?.uri?.toString()

        // The same URI reloaded by a playlist change only refreshes currentMedia, keeping replay
        // state and running timers.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED && uri != null && uri == lastUrl) {
            currentMedia = mediaItem?.let {
                TrackInfo(
                    it.mediaMetadata.title?.toString() ?: return@let null,
                    it.mediaMetadata.extras?.getLong("duration") ?: 0L,
                    it.mediaMetadata.extras?.getLong("fileSize") ?: 0L
                )
            }
            return
        }

        // This must run before ReplayState is overwritten below, since it reads the outgoing
        // item's key and ranges.
        sendStats("none")
        stopTracking()
        ReplayState.currentKey = uri
        ReplayState.items = uri?.let { ReplayState.cache.remove(it) } ?: emptyList()
        ReplayState.lastTime = uri?.let { ReplayState.pendingCache.remove(it) }
        uri?.also {
            ReplayState.seenKeys.remove(it)
            // Cleared after the lookups above, so cached entries for other URIs are dropped once
            // an item is entered.
            ReplayState.cache.clear()
            ReplayState.pendingCache.clear()
        }
        ReplayState.maxTime = 0L
        ReplayState.paused = false
        lastUrl = uri
        currentMedia = mediaItem?.let {
            TrackInfo(
                it.mediaMetadata.title?.toString() ?: return@let null,
                it.mediaMetadata.extras?.getLong("duration") ?: 0L,
                it.mediaMetadata.extras?.getLong("fileSize") ?: 0L
            )
        }

        if (shouldTrack() as Boolean) {
            startTracking()
        }
    }
}
