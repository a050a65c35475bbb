package app.session

/** The media id of the item the playback service is on, or null. */
object NowPlaying {
    @JvmField var mediaId: String? = null
}
