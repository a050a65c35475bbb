package app.video.data

import androidx.lifecycle.MutableLiveData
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

    /** The last published library snapshot, null before the first. */
    @Volatile var database: AdConfig2? = null
    /** The last published snapshot, as Home's observer reads it. */
    val scanState: AdConfig2? get() = database
    /** The folders of the last snapshot. */
    val directoryDeleteStatus: MutableLiveData<List<FolderCacheEntry>> = MutableLiveData()
    /** True while the library loads. */
    val videoDeleteStatus: MutableLiveData<Boolean> = MutableLiveData()
    /** The videos of the last snapshot. */
    val fileDeleteStatus: MutableLiveData<List<MediaItem>> = MutableLiveData()
    /** The availability version of the library, raised on every change the sweep or a volume makes. */
    val version: MutableLiveData<Long> = MutableLiveData()
    /** Called with each snapshot as it is published. */
    val listeners = CopyOnWriteArrayList<(AdConfig2) -> Unit>()

    fun deleteDirectories(itemsList: List<FolderCacheEntry>) {
        LogHelper.logInfo(tag, "deleteDirectoryFromList() :: $itemsList")
        // A video listed under two folders appears twice here; the list is not deduplicated.
        val videos = itemsList.flatMap { it.videos }
        // Folders that hold no videos end the call after logging, with no marking or change
        // notice.
        if (videos.isEmpty()) return
        val registry = LibraryRegistry
        // Only the paths are marked; the full items go to the change notice below.
        registry.coordinator.markScanned(videos.map { it.path })
        VideoRecordsUtil.onVideosChanged(videos)
    }

    fun deleteVideos(itemsList: List<MediaItem>) {
        LogHelper.logInfo(tag, "deleteVideosFromList() :: $itemsList")
        // An empty list ends the call after logging.
        if (itemsList.isEmpty()) return
        val registry = LibraryRegistry
        registry.coordinator.markScanned(itemsList.map { it.path })
        VideoRecordsUtil.onVideosChanged(itemsList)
    }
}
