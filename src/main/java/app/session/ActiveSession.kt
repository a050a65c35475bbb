package app.session

/**
 * A background-playback session under way: when it started and when its current playing stretch
 * started ([resumedAt], 0 while paused), the time played before it, and how it was activated.
 */
class ActiveSession(
    val startedAt: Long,
    var resumedAt: Long,
    val activationSource: String,
    val videoDuration: String,
    val elapsedBucket: String,
) {
    var accumulatedMs = 0L
    var ended = false
}
