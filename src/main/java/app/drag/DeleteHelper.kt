/*
 * Routes video deletion by SDK level. On Android 11 and above, it stores the request in companion
 * fields and queries MediaStore on an IO thread. It then either reports at once or launches the
 * system delete request, whose result arrives later through the activity, and the companion fields
 * carry state to that step. On older devices it deletes the files through deleteVideosPreAndroid11
 * and reports to the listener that was passed in. Callbacks run on the main thread.
 */
package app.drag

import android.app.Activity
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import pi.logger.LogHelper
import app.model.FolderCacheEntry
import app.model.MediaItem
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * A helper class for handling all the delete operations, including:
 *
 * <li>{@link Android11PlusDeleteHelper} : for handling Android 11+ devices</li>
 *
 * <li>{@link DeleteHelperPreAndroid11Helper} : for handling Pre-Android 11 devices</li>
 */
class DeleteHelper(val activity: Activity) {

    /**
     * Companion state is shared by every DeleteHelper instance. A second deleteVideos call made
     * before the first result arrives overwrites the listener and the pending list.
     */
    companion object {
        @JvmField
        val TAG: String = LogHelper.toLogTag("DeleteHelper")

        /**
         * Set on each Android 11+ call and cleared once an immediate success or failure has been
         * delivered.
         */
        @JvmField
        var deleteListener: DeleteListener? = null

        /**
         * deleteFolderInfos reports folder outcomes here. When the callback is null, those
         * outcomes are dropped.
         */
        @JvmField
        var resultCallback: DeleteCallback? = null

        /**
         * Holds the full Android 11+ request, including videos that MediaStore no longer has.
         */
        @JvmField
        val pendingVideoList = ArrayList<MediaItem>()

        @JvmField
        val pendingFolderList = ArrayList<FolderCacheEntry>()

        /**
         * Emptied at the start of each Android 11+ call and not filled by deleteVideos, so both
         * immediate success and immediate failure pass an empty list.
         */
        @JvmField
        val deletedVideoList = ArrayList<MediaItem>()

        /**
         * Rewritten by deleteFolderInfos on each call.
         */
        @JvmField
        val remainingFolderList = ArrayList<FolderCacheEntry>()
    }

    fun deleteVideos(videoList: List<MediaItem>, listener: DeleteListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LogHelper.logInfo(TAG, "deleteVideos() :: device is Android11OrAbove.")

            deleteListener = listener

            // The entries are copied into the shared list, so later changes to the caller's list
            // do not change it.
            pendingVideoList.clear()
            pendingVideoList.addAll(videoList)

            deletedVideoList.clear()

            val androidAndAboveDeleteHelper = Android11PlusDeleteHelper(activity)

            // GlobalScope ties the coroutine to no lifecycle, so the query and the request are not
            // cancelled when the activity goes away.
            GlobalScope.launch(context = Dispatchers.IO) {
                try {
                    val queryResult = Android11PlusDeleteHelper.queryVideoIds(
                        androidAndAboveDeleteHelper
                    )
                    if (queryResult == null) {
                        throw IllegalStateException(
                            "MediaStore _ID query returned a null cursor"
                        )
                    }
                    val videoIdsInMediaStore = queryResult

                    val requestVideoUriList = ArrayList<Uri>()

                    for (videoToDelete in videoList) {
                        val videoId = videoToDelete.id
                        // Example: a requested video with id 42 whose row is already gone is
                        // absent from the set, so it gets no URI in the request.
                        if (videoId.toLong() in videoIdsInMediaStore) {
                            val videoUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                videoToDelete.id.toLong()
                            )
                            requestVideoUriList.add(videoUri)
                        }
                    }

                    if (requestVideoUriList.isEmpty()) {
                        // Nothing left in MediaStore to delete, so report success
                        // without a delete request.
                        LogHelper.logInfo(
                            Android11PlusDeleteHelper.TAG,
                            "deleteVideos() :: all ${videoList.size} videos already " +
                                "deleted from MediaStore, reporting success without " +
                                "delete request"
                        )
                        // The listener is cleared after it fires, so this path notifies it at most
                        // once.
                        activity.runOnUiThread {
                            deleteListener?.onDeleteSuccess(deletedVideoList)
                            deleteListener = null
                        }
                        return@launch
                    }

                    // The result reaches the activity under Constant.Delete.PERMISSION_REQUEST_ID.
                    // deleteListener and pendingVideoList stay set for that step.
                    Android11PlusDeleteHelper.requestDeletePermission(
                        androidAndAboveDeleteHelper,
                        requestVideoUriList,
                        Constant.Delete.PERMISSION_REQUEST_ID
                    )
                } catch (deleteException: Exception) {
                    // Every exception ends here, including the null-cursor one and any failure
                    // from createDeleteRequest. The listener then gets onDeleteFailure on the UI
                    // thread.
                    LogHelper.logWarning(
                        Android11PlusDeleteHelper.TAG,
                        "deleteVideos() :: failed with " +
                            "${deleteException.javaClass.simpleName}"
                    )

                    ExceptionLogger.logException(deleteException)
                    activity.runOnUiThread {
                        deleteListener?.onDeleteFailure(deletedVideoList)
                        deleteListener = null
                    }
                }
            }
            // This return keeps Android 11+ calls from also running the file-based path below.
            return
        }

        LogHelper.logInfo(TAG, "deleteVideos() :: device is Pre-Android11 device.")

        val preAndroid11Helper = DeleteHelperPreAndroid11Helper(activity)

        LogHelper.logInfo(
            DeleteHelperPreAndroid11Helper.TAG,
            "deleteVideos() :: videoTrackInfoList : $videoList"
        )

        // -1 is RESULT_OK, so an empty videoList, where nothing writes the code, is reported as
        // success.
        val resultCode = Ref.IntRef()
        resultCode.element = -1

        // This local list shadows the companion deletedVideoList, so the older-device path leaves
        // the shared state untouched.
        val deletedVideoList = ArrayList<MediaItem>()

        // The coroutine runs on Main so the listener is called on the UI thread, while
        // deleteVideosPreAndroid11 moves the file work to IO.
        GlobalScope.launch(context = Dispatchers.Main) {
            deleteVideosPreAndroid11(resultCode, listener, deletedVideoList, videoList, preAndroid11Helper)
        }
    }
}
