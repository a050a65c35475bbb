package app.library

import app.model.MediaItem

/**
 * One query result waiting to be published: the load generation it belongs to, the sequence
 * number taken when the load started, the rows read, and whether they are the whole library.
 */
class SyncRequest(
    val version: Long,
    val timestamp: Long,
    val files: List<MediaItem>,
    val includeAll: Boolean,
) {
    /** The paths MediaStore listed in this result. */
    val keep: Set<String>? by lazy { files.mapTo(HashSet()) { it.path } }
}
