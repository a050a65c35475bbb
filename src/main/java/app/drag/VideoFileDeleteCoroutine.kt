package app.drag

import android.app.Activity
import android.provider.MediaStore
import app.model.MediaItem
import kotlin.jvm.internal.Ref

// Deletes the given video files one by one; stops at the first file that is not deleted.
suspend fun deleteVideoFiles(
    videos: List<MediaItem>,
    resultCode: Ref.IntRef,
    preAndroid11Helper: DeleteHelperPreAndroid11Helper,
    deletedVideoList: ArrayList<MediaItem>
) {
    for (videoTrackInfo in videos) {
        resultCode.element = DeleteHelperPreAndroid11Helper.deleteFile2(
            preAndroid11Helper,
            preAndroid11Helper.activity,
            videoTrackInfo.path,
        )

        // Stops at the first nonzero result, so deletedVideoList holds only the files deleted
        // before it.
        if (resultCode.element != 0) {
            break
        }
        // 0 is the file helper's success; the callers read a whole success as RESULT_OK.
        resultCode.element = Activity.RESULT_OK

        deletedVideoList.add(videoTrackInfo)

        // The MediaStore row is matched by file path and removed after the file.
        preAndroid11Helper.activity.contentResolver.delete(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            "${MediaStore.Video.Media.DATA}=?",
            arrayOf( videoTrackInfo.path )
        )
    }
}
