package pip

/**
 * One picture-in-picture stay: the buckets of the video's duration and of the position it was
 * entered at, and the elapsedRealtime since when it has been playing (0 while paused).
 */
class PipSession(
    val durationBucket: String,
    val elapsedBucket: String,
    var playingSince: Long,
)
