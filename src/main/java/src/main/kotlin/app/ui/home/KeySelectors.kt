package app.ui.home

import app.model.FolderCacheEntry
import app.model.MediaItem

object KeySelectors {
    val BY_PACKAGE: (FolderCacheEntry) -> String = { it.b }
    val BY_ID: (MediaItem) -> Long = { it.a }
    /**
     * Same key as BY_ID; both select the item's a field.
     */
    val BY_ID_ALT: (MediaItem) -> Long = { it.a }
}
