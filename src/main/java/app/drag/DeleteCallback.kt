package app.drag

import app.model.FolderCacheEntry

/** Told how a folder delete ended, with the folders it concerned. */
interface DeleteCallback {
    fun onDeleteSuccess(deletedVideoTrackInfoList: List<FolderCacheEntry>)
    fun onDeleteFailure(deletedVideoTrackInfoList: List<FolderCacheEntry>)
}
