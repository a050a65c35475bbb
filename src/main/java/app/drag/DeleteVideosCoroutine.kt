/*
 * Deletes video files on an IO thread, then, back on the caller's dispatcher, maps the final
 * result code to one listener call. deletedVideoList holds the videos removed before any failure.
 */
package app.drag

import android.app.Activity
import app.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun deleteVideosPreAndroid11(
    resultCode: Ref.IntRef,
    listener: DeleteListener,
    deletedVideoList: ArrayList<MediaItem>,
    videoList: List<MediaItem>,
    preAndroid11Helper: DeleteHelperPreAndroid11Helper,
) {
    withContext(Dispatchers.IO) {
        deleteVideoFiles(videoList, resultCode, preAndroid11Helper, deletedVideoList)
    }

    when (resultCode.element) {
        Activity.RESULT_OK -> listener.onDeleteSuccess(deletedVideoList)
        Activity.RESULT_CANCELED -> listener.onDeleteFailure(deletedVideoList)
        // Codes 1 and 2 mean deleteVideoFiles stopped at a failing file, and the listener gets the
        // videos removed before it. Other codes fire no callback.
        Activity.RESULT_FIRST_USER, Activity.RESULT_FIRST_USER + 1 -> {
            listener.onDeletePartial(deletedVideoList)
        }
    } // end of when( )
}
