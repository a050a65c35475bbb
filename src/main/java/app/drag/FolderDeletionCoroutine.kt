/*
 * Deletes folders on Android 11 and above through MediaStore. It first fetches the current video
 * IDs and stores a folder subset in DeleteHelper.remainingFolderList. It then either reports
 * success at once or launches a system delete request with request code 400. Every outcome
 * reported here goes to DeleteHelper.resultCallback on the UI thread.
 */
package app.drag

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import pi.logger.LogHelper
import app.model.FolderCacheEntry
import com.lantarix.pivideoplayer.helpers.ExceptionLogger

// Asks MediaStore to delete the videos of the given folders that still exist there.
suspend fun deleteFolderInfos(
    helper: Android11PlusDeleteHelper,
    folderInfos: ArrayList<FolderCacheEntry>,
) {
    val activity = helper.activity
    try {
        // checkNotNull turns a missing cursor into an IllegalStateException, which the catch below
        // reports as a failure.
        val videoIdsInMediaStore =
            checkNotNull(Android11PlusDeleteHelper.queryVideoIds(helper)) {
                "MediaStore _ID query returned a null cursor"
            }
        // Keeps the folders that have no video in MediaStore: null or empty video lists make the
        // predicate false. Example: a folder with videos 5 and 6, where MediaStore has 6, is
        // dropped, while a folder with no videos is kept.
        val nonEmptyFolders = folderInfos.filterNot { folder ->
            val folderVideos = folder.videos
            if (folderVideos.isNullOrEmpty()) false
            else folderVideos.any { video -> video.id.toLong() in videoIdsInMediaStore }
        }

        // The shared list is replaced, not extended, so callbacks see only this call's subset.
        DeleteHelper.remainingFolderList.clear()
        DeleteHelper.remainingFolderList.addAll(nonEmptyFolders)

        val videoUriList = ArrayList<Uri>()

        // All folders are scanned regardless of the filter, so only each video's presence in
        // MediaStore decides whether its URI is requested.
        for (folderCacheEntry in folderInfos) {
            folderCacheEntry.videos.forEach { mediaItem ->
                if (mediaItem.id.toLong() in videoIdsInMediaStore) {
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaItem.id.toLong(),
                    )
                    videoUriList.add(contentUri)
                }
            }
        }

        if (videoUriList.isEmpty()) {
            LogHelper.logInfo(
                Android11PlusDeleteHelper.TAG,
                "deleteFolderInfos() :: all videos of ${folderInfos.size} folders already " +
                    "deleted from MediaStore, reporting success without delete request",
            )

            activity.runOnUiThread {
                DeleteHelper.resultCallback?.onDeleteSuccess(DeleteHelper.remainingFolderList)
            }

            return
        }

        // The activity's result handler receives this request under request code 400.
        Android11PlusDeleteHelper.requestDeletePermission(helper, videoUriList, 400)
    } catch (deleteException: Exception) {
        // Any exception from the query or the request, including the null-cursor check, ends with
        // onDeleteFailure on the UI thread.
        LogHelper.logWarning(Android11PlusDeleteHelper.TAG,
            "deleteFolderInfos() :: failed with ${deleteException.javaClass.simpleName}"
        )

        ExceptionLogger.logException(deleteException)

        activity.runOnUiThread {
            DeleteHelper.resultCallback?.onDeleteFailure(DeleteHelper.remainingFolderList)
        }
    }
}
