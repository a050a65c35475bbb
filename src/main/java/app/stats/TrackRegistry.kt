package app.stats

/**
 * Videos whose playback failed as damaged in this process. An entry is dropped once its video has
 * played on for 10 seconds.
 */
object TrackRegistry {
    @JvmField val tracks: MutableSet<TrackInfo> = LinkedHashSet()
}
