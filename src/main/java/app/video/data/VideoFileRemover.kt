package app.video.data

import androidx.lifecycle.F_2
import app.library.AdConfig2
import app.library.LibraryRegistry
import pi.logger.LogHelper
import app.model.FolderCacheEntry
import app.model.MediaItem
import app.media4.VideoRecordsUtil
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the video LiveData streams and removes videos, or whole folders of videos, from the
 * library.
 */
object VideoFileRemover {

    val tag: String = LogHelper.toLogTag("VideoDataStore")

    @Volatile var database: AdConfig2? = null
    val directoryDeleteStatus: F_2<Boolean> = F_2()
    val videoDeleteStatus: F_2<Boolean> = F_2()
    val fileDeleteStatus: F_2<Boolean> = F_2()
    val listeners = CopyOnWriteArrayList<Any?>()

    fun deleteDirectories(itemsList: List<FolderCacheEntry>) {
        LogHelper.logInfo(tag, "deleteDirectoryFromList() :: $itemsList")
        // A video listed under two folders appears twice here; the list is not deduplicated.
        val videos = itemsList.flatMap { it.videos }
        // Folders that hold no videos end the call after logging, with no marking or change
        // notice.
        if (videos.isEmpty()) return
        val registry = LibraryRegistry
        // Only the ids are marked; the full items go to the change notice below.
        registry.coordinator.markScanned(videos.map { it.id })
        VideoRecordsUtil.onVideosChanged(videos)
    }

    fun deleteVideos(itemsList: List<MediaItem>) {
        LogHelper.logInfo(tag, "deleteVideosFromList() :: $itemsList")
        // An empty list ends the call after logging.
        if (itemsList.isEmpty()) return
        val registry = LibraryRegistry
        registry.coordinator.markScanned(itemsList.map { it.id })
        VideoRecordsUtil.onVideosChanged(itemsList)
    }
}
