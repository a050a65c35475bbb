package app.library

import android.database.Cursor
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.provider.MediaStore
import app.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import pi.logger.LogHelper
import java.util.concurrent.CancellationException
import kotlin.math.max

internal suspend fun CoroutineScope.runMediaStoreQuery(
    holder: ResultHolder,
    query: MediaStoreQuery): Outcome {
  var outcome: Outcome? = null
  val cancellationSignal = CancellationSignal()
  val task = { cancellationSignal.cancel() }
  // Publish the cancel task before checking done, so a holder finished meanwhile still runs it;
  // getAndSet(null) lets only one caller take it.
  holder.pending.set(task)
  if (holder.done) {
    (holder.pending.getAndSet(null) as (() -> Unit)?)?.invoke()
  }
  try {
    var cursor: Cursor? = null
    try {
      val context = query.context
      val projection = arrayOf("_data", "_id", "title", "duration", "date_added", "_size")
      val sortOrder = "_id ASC"
      // The signal lets the query be aborted, which surfaces as OperationCanceledException below.
      cursor =
          context.contentResolver.query(
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              projection,
              null as String?,
              null as Array<String?>?,
              sortOrder as String?,
              cancellationSignal as CancellationSignal?)
    } catch (e: IllegalArgumentException) {
      // An IllegalArgumentException leaves cursor null, so the result is EMPTY.
      MediaStoreQuery.logPreloadFailure(query, e)
    }
    return if (cursor == null) {
      EmptyOutcome.EMPTY
    } else {
      // use closes the cursor even if reading the rows throws.
      cursor.use {
        // Throws CancellationException once the scope's job is no longer active.
        val factory = { coroutineContext.ensureActive() }
        outcome = FilesOutcome(queryVideoItems(it, factory)) as Outcome
      }
      return outcome!!
    }
  } catch (_: OperationCanceledException) {
    // Rethrown as CancellationException so coroutines treat the abort as cancellation, not
    // failure.
    throw CancellationException("MediaStore query superseded")
  }
}

/**
 * Reads the query's rows into videos: _data, _id, duration, date_added and _size; the title is
 * the file name. Rows without a path are skipped; onScan runs every 100 rows.
 */
internal fun queryVideoItems(cursor: Cursor, onScan: () -> Unit): ArrayList<MediaItem> {
    var videosScanned = 0
    // Clamped at zero because the ArrayList constructor throws on a negative capacity.
    val videos = ArrayList<MediaItem>(max(cursor.count, 0))
    // Column indexes are resolved only for a non-empty cursor. A missing column makes
    // getColumnIndexOrThrow throw IllegalArgumentException.
    if (cursor.moveToFirst()) {
        val pathCol = cursor.getColumnIndexOrThrow("_data")
        val idCol = cursor.getColumnIndexOrThrow("_id")
        val durationCol = cursor.getColumnIndexOrThrow("duration")
        val dateAddedCol = cursor.getColumnIndexOrThrow("date_added")
        val sizeCol = cursor.getColumnIndexOrThrow("_size")
        do {
            // Counts every row, including ones skipped for a null path, so onScan runs at rows
            // 100, 200 and so on.
            videosScanned++
            if (videosScanned % 100 == 0) onScan()
            // Inside the do-while, continue still reaches moveToNext, so a null path only skips
            // that row.
            val path = cursor.getString(pathCol) ?: continue
            // A path without a slash is reported but still added. Its title is then the whole
            // path, while "/sdcard/Movies/a.mp4" gives "a.mp4".
            if ('/' !in path) {
                LogHelper.recordException(Exception("No folder name in video's path"))
            }
            val video = MediaItem(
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
