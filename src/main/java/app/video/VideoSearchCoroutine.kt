/*
 * Searches the device's video MediaStore for titles containing the filter and builds one MediaItem
 * per row that has a file path. The query runs on the caller's dispatcher, and any exception is
 * logged and answered with the items gathered so far.
 */
package app.video

import android.app.Application
import android.provider.MediaStore
import com.lantarix.pivideoplayer.helpers.ExceptionLogger as CrashLogger
import pi.logger.LogHelper
import app.model.MediaItem

/**
 * Worker that searches the MediaStore for videos whose title matches the filter.
 */
class VideoSearchCoroutine(private val viewModel: SearchViewModel) {

    suspend operator fun invoke(mFilter: String): ArrayList<MediaItem> {

        // This one-element array is overwritten below and passed as the selection argument, not as
        // the query's projection.
        val projection = arrayOf(MediaStore.Video.Media.DATA)

        /**
         * Context instance of this view model to query the MediaStore.
         */
        val context = viewModel.getApplication<Application>().applicationContext

        /**
         * Videos found for the filter.
         */
        val foundMediaItems = ArrayList<MediaItem>()
        return try {
            // A null cursor skips the loop and yields an empty list.
            val cursor = context.contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.VideoColumns.DATE_ADDED,
                        MediaStore.Video.Media.SIZE
                    ),
                    "${MediaStore.Video.Media.TITLE} LIKE ?",
                    projection.apply {
                        // Wraps the filter for LIKE, so "cat" becomes "%cat%" and matches a title
                        // like "My cat video"; any % or _ typed in the filter act as wildcards
                        // too.
                        this[0] = "%$mFilter%"
                    },
                    null
                )

            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        // Column indices are read again on each row; they do not change between
                        // rows.
                        val dataColumn = it.getColumnIndex(MediaStore.Video.Media.DATA)
                        val idColumn = it.getColumnIndex(MediaStore.Video.Media._ID)
                        val durationColumn = it.getColumnIndex(MediaStore.Video.Media.DURATION)
                        val sizeColumn = it.getColumnIndex(MediaStore.Video.Media.SIZE)
                        // In a do-while, continue jumps to moveToNext, so a row without a path is
                        // skipped rather than ending the loop.
                        val absolutePath = it.getString(dataColumn) ?: continue
                        val id = it.getInt(idColumn)
                        val duration = it.getLong(durationColumn)
                        val size = it.getLong(sizeColumn)
                        // DATE_ADDED is read as text and stored as lastSeen.
                        val dateAdded =
                            it.getString(it.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED))
                                ?: ""
                        foundMediaItems.add(
                            MediaItem(
                                videoId = id,
                                fileName = absolutePath.substringAfterLast('/'),
                                filePath = absolutePath,
                                length = duration,
                                size = size,
                                lastSeen = dateAdded
                            )
                        )
                    } while (it.moveToNext())
                }
            }

            // The cursor is closed by use before the list is returned.
            foundMediaItems

        } catch (e: Exception) {
            // A failure partway through the rows still returns the items added before it.
            CrashLogger.logException(e)
            LogHelper.logError(
                SearchViewModel.TAG,
                " Exception occurred while executing performSearch ",
                e
            )
            foundMediaItems
        }
    }
}
