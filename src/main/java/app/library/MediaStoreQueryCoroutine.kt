/*
 * Runs the MediaStore video query and converts its rows into an Outcome. Before querying, the
 * holder's pending slot receives a SwitchTask wrapping the query's CancellationSignal; if the
 * holder is already done, the task is taken out and invoked immediately. A null cursor, including
 * one left null after an IllegalArgumentException, yields EmptyOutcome.EMPTY, and a cancelled
 * query surfaces as CancellationException.
 */
package app.library

import android.database.Cursor
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope
import app.sync.tasks.SwitchTask
import app.media.util.MediaUtils
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.runMediaStoreQuery(
    holder: ResultHolder,
    query: MediaStoreQuery): Outcome {
  var outcome: Outcome? = null
  val cancellationSignal = CancellationSignal()
  val task = SwitchTask(cancellationSignal, 11)
  holder.pending.set(task)
  // Checked after publishing the task, so a completion that happened before the set is not missed.
  if (holder.done) {
    (holder.pending.getAndSet(null) as (() -> Any?)?)?.invoke()
  }
  try {
    var cursor: Cursor? = null
    try {
      val context = query.context
      val projection = arrayOf("_data", "_id", "title", "duration", "date_added", "_size")
      val sortOrder = "_id ASC"
      cursor =
          context.contentResolver.query(
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              projection,
              null as String?,
              null as Array<String?>?,
              sortOrder as String?,
              cancellationSignal as CancellationSignal?)
    } catch (e: IllegalArgumentException) {
      MediaStoreQuery.logPreloadFailure(query, e)
    }
    return if (cursor == null) {
      EmptyOutcome.EMPTY
    } else {
      cursor.use {
        // Throws CancellationException once the scope's job is no longer active.
        val factory = { coroutineContext.ensureActive() }
        outcome = FilesOutcome(MediaUtils.queryVideoItems(it, factory)) as Outcome
      }
      // outcome is set inside use; if queryVideoItems throws, the cursor is closed and the
      // exception propagates instead.
      return outcome!!
    }
  } catch (_: OperationCanceledException) {
    // The platform's OperationCanceledException is rethrown as
    // java.util.concurrent.CancellationException, which coroutines treat as cancellation.
    throw CancellationException("MediaStore query superseded")
  }
}
