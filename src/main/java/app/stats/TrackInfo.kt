package app.stats

/**
 * The video an item plays, by its title, duration and file size (the key its saved position is
 * stored under).
 */
data class TrackInfo(val title: String, val duration: Long, val fileSize: Long)
