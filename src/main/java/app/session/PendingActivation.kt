package app.session

/** Background playback switched on, before playback has started: how, and the video's buckets. */
class PendingActivation(
    val activationSource: String,
    val videoDuration: String,
    val elapsedBucket: String,
)
