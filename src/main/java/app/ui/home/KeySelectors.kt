package app.ui.home

import app.model.FolderCacheEntry
import app.model.MediaItem

object KeySelectors {
    val BY_PACKAGE: (FolderCacheEntry) -> String = { it.folderPath }
    val BY_ID: (MediaItem) -> Long = { it.id.toLong() }
    /**
     * Same key as BY_ID; both select the item's id.
     */
    val BY_ID_ALT: (MediaItem) -> Long = { it.id.toLong() }
}
