/*
 * Deletes folder contents on devices older than Android 11. The file work runs on an IO thread,
 * and afterwards the callback is chosen from the code that cleanupFolders leaves in resultCode.
 * folderInfoList only receives folders whose every file was removed.
 */
package app.drag

import android.app.Activity
import app.videolist.DirectoryListFragment
import pi.logger.LogHelper
import app.model.FolderCacheEntry
import app.video.data.VideoFileRemover
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun deleteFolders(
    folderInfos: ArrayList<FolderCacheEntry>,
    callback: DeleteCallback,
    deleteFoldersHelper: DeleteHelperPreAndroid11Helper,
) {
    LogHelper.logInfo(DeleteHelperPreAndroid11Helper.TAG, "deleteFolderInfos() :: folderInfoList : $folderInfos")

    // -1 equals Activity.RESULT_OK. With an empty folderInfos, cleanupFolders never writes the
    // code, so the call reports success with an empty list.
    val resultCode = Ref.IntRef()
    resultCode.element = -1

    val folderInfoList = ArrayList<FolderCacheEntry>()

    withContext(Dispatchers.IO) {
        cleanupFolders(folderInfos, resultCode, deleteFoldersHelper, folderInfoList)
    }

    when (resultCode.element) {
        Activity.RESULT_OK -> {
            callback.onDeleteSuccess(folderInfoList)
        }

        Activity.RESULT_CANCELED -> {
            callback.onDeleteFailure(folderInfoList)
        }

        // Codes 1 and 2 are non-zero returns from deleteFile2 that stop cleanupFolders early. Any
        // other code matches no branch, and no callback fires.
        Activity.RESULT_FIRST_USER,
        Activity.RESULT_FIRST_USER + 1 -> {
            // This branch requires the callback to be a DirectoryListFragment; any other
            // DeleteCallback throws ClassCastException here.
            val fragment = callback as DirectoryListFragment
            VideoFileRemover.deleteDirectories(folderInfoList)
            fragment.mActivity.showInfoDialog()
        }
    }
}
