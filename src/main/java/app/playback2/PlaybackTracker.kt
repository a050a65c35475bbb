package app.playback2

import android.os.Handler
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.intervals.mergeRanges
import app.library.MediaTaskAdapter
import app.stats.TrackInfo
import app.stats.TrackRegistry
import app.tick.TickRunnable
import com.lantarix.pivideoplayer.helpers.DamageSummary
import com.lantarix.pivideoplayer.helpers.ReplayState

class PlaybackTracker(
    val handler: Handler,
    val shouldTrack: PlaybackQuery,
    val onReady: PlaybackQuery,
    val onStats: MediaTaskAdapter,
    val onMediaError: TrackKeyRegistrar,
    val isEnabled: PlaybackQuery
) : Player.Listener {

    var lastUrl: String? = null
    var currentMedia: TrackInfo? = null
    val stats = ReplayState
    val tickRunnable = TickRunnable(this, 25)

    val recheckTask = ClearCurrentMediaTask(this)

    override fun onPlayerError(error: PlaybackException) {
        val wasReplaying = mergeRanges(stats.items).isNotEmpty()
        val isRetryable = wasReplaying && error.errorCode in RetryErrorCodes.codes
        // A malformed container is always reported. Codes in RetryErrorCodes are reported only
        // when replay intervals exist.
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
        // Records the position from just before the jump.
        stats.updateMaxTime(oldPosition.positionMs)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            startTracking()
        } else {
            stopTracking()
        }
    }

    fun sendStats(skipReason: String) {
        val url = stats.currentKey
        val summary = if (url != null && !stats.paused) {
            // Marks the stats as sent, so a second call sends nothing until the next transition
            // resets paused.
            stats.paused = true
            val seen = stats.seenKeys
            seen.remove(url)
            seen.add(url)
            // Remove-then-add moves url to the end. Past 8 entries the first one is dropped.
            if (seen.size > 8) seen.remove(seen.first())
            val intervals = mergeRanges(stats.items)
            if (intervals.isNotEmpty()) {
                val totalMs = intervals.sumOf { it.end - it.start }
                DamageSummary(
                    reason = skipReason,
                    gapCount = intervals.size,
                    replaySpanSec = ((totalMs + 500) / 1000).toInt(),
                    isInterruption = stats.maxTime > intervals.last().start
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
        // Clears pending posts first so repeated starts never queue duplicate ticks.
        stopTracking()
        handler.postDelayed(tickRunnable, 1000)
        val media = currentMedia
        if (media != null && media in TrackRegistry.tracks) {
            // Schedules the 10 s registry removal only for media already in TrackRegistry.
            handler.postDelayed(recheckTask, 10000)
        }
    }

    fun stopTracking() {
        handler.removeCallbacks(tickRunnable)
        handler.removeCallbacks(recheckTask)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val uri = mediaItem?.localConfiguration?.uri?.toString()

        // A playlist rebuild that keeps the same uri only refreshes currentMedia. Stats, caches
        // and timers stay untouched.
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

        // Flushes the previous item's stats before they are reset below.
        sendStats("none")
        stopTracking()
        stats.currentKey = uri
        // Takes this uri's cached intervals out before both caches are cleared. With a null uri
        // the caches are kept.
        stats.items = uri?.let { stats.cache.remove(it) } ?: emptyList()
        stats.lastTime = uri?.let { stats.pendingCache.remove(it) }
        uri?.also {
            stats.seenKeys.remove(it)
            stats.cache.clear()
            stats.pendingCache.clear()
        }
        stats.maxTime = 0L
        stats.paused = false
        lastUrl = uri
        currentMedia = mediaItem?.let {
            TrackInfo(
                it.mediaMetadata.title?.toString() ?: return@let null,
                it.mediaMetadata.extras?.getLong("duration") ?: 0L,
                it.mediaMetadata.extras?.getLong("fileSize") ?: 0L
            )
        }

        if (shouldTrack()) {
            startTracking()
        }
    }
}
