package app.model

/**
 * A video the new-video job found in MediaStore: its display name, size and duration, as it is
 * recorded in video_records; [id] is the record's row id once inserted.
 */
data class VideoTrackInfo(
    val name: String,
    val fileSize: Long,
    val duration: Long,
    val lastPlayed: Long,
    val timesPlayed: Int,
) {
    var id: Long = 0L
}
