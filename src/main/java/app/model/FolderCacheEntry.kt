package app.model

/**
 * One folder of the library: its name (the last segment), its path (with the trailing slash) and
 * the videos directly inside it.
 */
class FolderCacheEntry {
    @JvmField var folderName: String = ""
    @JvmField var folderPath: String = ""
    @JvmField var videos: ArrayList<MediaItem> = ArrayList()

    override fun toString(): String = "FolderCacheEntry(folderPath=$folderPath, videos=${videos.size})"
}
