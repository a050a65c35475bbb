package app.library

import app.model.FolderCacheEntry
import app.model.MediaItem

/**
 * One published library snapshot: its version, the videos, the folders (sorted by name), the
 * folders by path, the videos by their size#duration#title key, and whether it holds the whole
 * library.
 */
class AdConfig2(
    val version: Long,
    val videos: List<MediaItem>,
    val folders: List<FolderCacheEntry>,
    val folderCache: Map<String, FolderCacheEntry>,
    val byKey: Map<String, MediaItem>,
    val complete: Boolean,
) {
    /** The snapshot holds the whole library, so records can be built from it. */
    val isDbReady: Boolean get() = complete
}
