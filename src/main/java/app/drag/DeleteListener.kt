package app.drag

import app.model.MediaItem

/**
 * Told how a video delete ended: every file gone, none (the user refused or it failed), or only
 * some of them. Each call carries the videos that were deleted.
 */
interface DeleteListener {
    fun onDeleteSuccess(deletedVideoList: List<MediaItem>)
    fun onDeleteFailure(deletedVideoList: List<MediaItem>)
    fun onDeletePartial(deletedVideoList: List<MediaItem>)
}
