package app.common

import app.model.MediaItem
import app.search.ResultHolder

/** Leaves out of [videos] the ones whose file the library marks unavailable. */
class FilterTask(val videos: List<MediaItem>, val kind: Int, val repository: ResultHolder) {
    fun invoke(): List<MediaItem> = videos.filterNot { repository.isExcluded(it.path) }
}
