/*
 * Wraps an activity so that video deletes on Android 11 and above can go through MediaStore.
 * queryVideoIds collects the IDs of every video MediaStore still knows, so callers can drop items
 * that are already gone. requestDeletePermission then builds a system delete request for the
 * remaining content URIs and launches it from the activity. The outcome comes back later through
 * the activity's result handler, keyed by the request ID.
 */
package app.drag

import android.app.Activity
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import pi.logger.LogHelper

class Android11PlusDeleteHelper(val activity: Activity) {

    companion object {
        @JvmField
        val TAG: String = LogHelper.toLogTag("DeleteHelperAndroid11Plus")

        fun requestDeletePermission(
            androidAndAboveDeleteHelper: Android11PlusDeleteHelper,
            requestVideoUriList: ArrayList<Uri>,
            requestId: Int
        ) {
            LogHelper.logInfo(
                TAG,
                "requestDeletePermission() :: requesting permission to delete ${requestVideoUriList.size} tracks, with permission request id : $requestId"
            )

            // createDeleteRequest needs API 30, which is Android 11. DeleteHelper.deleteVideos
            // checks the SDK level before it reaches this call.
            val pendingIntent = MediaStore.createDeleteRequest(
                androidAndAboveDeleteHelper.activity.contentResolver,
                requestVideoUriList
            )

            val intentSender: IntentSender = pendingIntent.intentSender

            // The request ID becomes the request code that the activity's result handler receives.
            // The null fill-in intent and the zero flag values launch the sender as it is.
            androidAndAboveDeleteHelper.activity.startIntentSenderForResult(
                intentSender,
                requestId,
                null,
                0, 0, 0
            )
        }

        /**
         * Queries the MediaStore for the `_ID` of every video that currently exists, including
         * trashed and pending items. Returns null when the query gives no cursor.
         */
        fun queryVideoIds(helper: Android11PlusDeleteHelper): Set<Long>? {
            val activity = helper.activity
            val videoIds = mutableSetOf<Long>()

            val queryArgs = Bundle().apply {
                // Pending and trashed rows are included, so a video sitting in the trash still
                // counts as present and is put into the delete request.
                putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
                putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
            }

            // The elvis after use returns null only when the resolver gives no cursor. An empty
            // cursor yields an empty set.
            activity.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Video.Media._ID),
                queryArgs,
                null
            )?.use { cursor ->
                val idColumnIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                while (cursor.moveToNext()) {
                    videoIds.add(cursor.getLong(idColumnIndex))
                }
            }?: return null

            return videoIds
        }
    }
}
