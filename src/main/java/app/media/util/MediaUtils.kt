/*
 * Turns each cursor row with a non-null path into a video item, reading from the first row to the
 * end and calling a progress callback every hundred rows; the cursor is not closed here.
 */
package app.media.util

import android.database.Cursor
import app.model.MediaItem as VideoItem
import pi.logger.LogHelper
import kotlin.math.max

abstract class MediaUtils {
    companion object {
        @JvmStatic
        fun queryVideoItems(cursor: Cursor, onScan: () -> Unit): ArrayList<VideoItem> {
            var videosScanned = 0
            // max keeps the capacity from going below zero, since ArrayList throws on a negative
            // capacity.
            val videos = ArrayList<VideoItem>(max(cursor.count, 0))
            if (cursor.moveToFirst()) {
                // Each lookup throws if the column is missing; an empty cursor returns an empty
                // list before any lookup.
                val pathCol = cursor.getColumnIndexOrThrow("_data")
                val idCol = cursor.getColumnIndexOrThrow("_id")
                val durationCol = cursor.getColumnIndexOrThrow("duration")
                val dateAddedCol = cursor.getColumnIndexOrThrow("date_added")
                val sizeCol = cursor.getColumnIndexOrThrow("_size")
                do {
                    videosScanned++
                    if (videosScanned % 100 == 0) onScan()
                    // Inside do-while, continue jumps to moveToNext, so the row is dropped.
                    val path = cursor.getString(pathCol) ?: continue
                    if ('/' !in path) {
                        LogHelper.recordException(Exception("No folder name in video's path"))
                    }
                    val video = VideoItem(
                        id = cursor.getInt(idCol),
                        title = path.substringAfterLast('/', path),
                        path = path,
                        duration = cursor.getLong(durationCol),
                        dateAdded = cursor.getString(dateAddedCol).orEmpty(),
                        size = cursor.getLong(sizeCol)
                    )
                    videos.add(video)
                } while (cursor.moveToNext())
            }
            return videos
        }
    }
}
