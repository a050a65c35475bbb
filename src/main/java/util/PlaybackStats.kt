package util

/**
 * Play-time counters. The totals (seconds played, videos played) are loaded from the prefs at app
 * start and saved back when playback stops; the current counters cover this app session and the
 * video playing now.
 */
object PlaybackStats {
    @JvmField var totalPlayingTime: Long = 0
    @JvmField var totalVideosPlayed: Long = 0
    @JvmField var currentAppSessionPlayedTimeInSec: Long = 0
    @JvmField var currentVideoPlayedTimeInSec: Long = 0
}
