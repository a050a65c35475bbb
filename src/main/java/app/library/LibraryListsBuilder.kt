package app.library

import app.model.MediaItem

/** Turns one query result into the folder and video lists the screens show. */
object LibraryListsBuilder {

    /**
     * Groups the videos by their folder, leaving out stale, unavailable and denied paths and those
     * under an excluded root. Folders are sorted by name, case-insensitively. [MediaRepairAdapter]'s
     * branch 1 builds the lists.
     */
    fun build(items: List<MediaItem>, snapshot: PathStateSnapshot): ScanSnapshot =
        MediaRepairAdapter(
            2, this, LibraryListsBuilder::class.java, "build",
            "build(Ljava/util/List;Lapp/library/PathStateSnapshot;)Lapp/library/ScanSnapshot;", 0, 1,
        )(items, snapshot) as ScanSnapshot
}
