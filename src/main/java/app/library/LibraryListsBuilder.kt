package app.library

import app.model.FolderCacheEntry
import app.model.MediaItem

/** Turns one query result into the folder and video lists the screens show. */
object LibraryListsBuilder {

    /**
     * Groups the videos by their folder, leaving out stale, unavailable and denied paths and those
     * under an excluded root. Folders are sorted by name, case-insensitively.
     */
    fun build(items: List<MediaItem>, snapshot: PathStateSnapshot): ScanSnapshot {
        val dirToMediaFiles = HashMap<String, FolderCacheEntry>()
        val items2 = ArrayList<MediaItem>(items.size)
        val pathLookup = HashMap<String, MediaItem>(items.size)
        for (item in items) {
            val path = item.path
            // Stale, unavailable and denied paths are left out of both the folder map and the
            // item list.
            if (path in snapshot.stalePaths || path in snapshot.unavailablePaths || path in snapshot.deniedPaths) continue
            var ignored = false
            for (prefix in snapshot.excludedRoots) {
                // Same separator rule as elsewhere: "/a/b" excludes "/a/b/c.mp4" but not
                // "/a/bc.mp4".
                if (path.length > prefix.length && path.startsWith(prefix) && path[prefix.length] == '/') {
                    ignored = true
                    break
                }
            }
            if (ignored) continue
            val lastSlash = path.lastIndexOf('/')
            // The trailing slash is kept: "/a/b/c.mp4" gives "/a/b/". A path without '/' gives ""
            // because lastSlash is -1.
            val dirPath = path.substring(0, lastSlash + 1)
            val entry = dirToMediaFiles.getOrPut(dirPath) {
                FolderCacheEntry().apply {
                    val parts = path.split("/")
                    // Takes the segment before the file name: "/a/b/c.mp4" gives "b". A path with
                    // no '/' gives "".
                    folderName = if (parts.size > 1) parts[parts.size - 2] else ""
                    folderPath = dirPath
                    this.videos = ArrayList()
                }
            }
            entry.videos.add(item)
            items2.add(item)
            val title = item.title.trim()
            // The key is size#duration#trimmed title. A later item with the same key replaces the
            // earlier one.
            pathLookup["${item.size}#${item.duration}#$title"] = item
        }
        // Names compare ignoring case; names equal that way are ordered by the exact name.
        val byName = Comparator<FolderCacheEntry> { a, b ->
            val compare = String.CASE_INSENSITIVE_ORDER.compare(a.folderName, b.folderName)
            if (compare == 0) a.folderName.compareTo(b.folderName) else compare
        }
        return ScanSnapshot(
            dirToMediaFiles.values.sortedWith(byName),
            items2,
            pathLookup,
            dirToMediaFiles,
        )
    }
}
