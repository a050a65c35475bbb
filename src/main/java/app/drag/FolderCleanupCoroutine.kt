package app.drag

import android.app.Activity
import android.provider.MediaStore
import app.model.FolderCacheEntry
import kotlin.jvm.internal.Ref

// Deletes the video files of each folder; stops at the first file that is not deleted.
suspend fun cleanupFolders(
    folderInfos: ArrayList<FolderCacheEntry>,
    resultCode: Ref.IntRef,
    preAndroid11Helper: DeleteHelperPreAndroid11Helper,
    folderInfoList: ArrayList<FolderCacheEntry>,
) {
    for (folder in folderInfos) {
        val videos = folder.videos
        for (fileToBeDeleted in videos) {
            resultCode.element = DeleteHelperPreAndroid11Helper.deleteFile2(
                preAndroid11Helper,
                preAndroid11Helper.activity,
                fileToBeDeleted.path,
            )

            // A nonzero result stops every folder. The current folder is not added and later
            // folders are untouched.
            if (resultCode.element != 0) {
                return
            }
            // 0 is the file helper's success; the caller reads a whole success as RESULT_OK.
            resultCode.element = Activity.RESULT_OK

            // The MediaStore row is removed by path only after deleteFile returns 0 for that file.
            preAndroid11Helper.activity.contentResolver.delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "${MediaStore.Video.Media.DATA}=?",
                arrayOf(fileToBeDeleted.path),
            )
        }

        // only success folder
        folderInfoList.add(folder)
    }
}
