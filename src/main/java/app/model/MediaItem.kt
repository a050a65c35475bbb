package app.model

/**
 * One video of the device's library, as read from a MediaStore row. The title is the file name
 * (the last segment of the path); dateAdded is MediaStore's date_added text.
 */
data class MediaItem(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val path: String,
    @JvmField val duration: Long,
    @JvmField val dateAdded: String,
    @JvmField val size: Long,
) {
    constructor(videoId: Int, fileName: String, filePath: String, length: Long, size: Long, lastSeen: String) :
        this(videoId, fileName, filePath, length, lastSeen, size)
}
