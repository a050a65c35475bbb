/*
 * A LibrarySource that loads the device's video library from MediaStore, declaring the IO
 * dispatcher for its work and delegating fetch to runMediaStoreQuery inside a coroutine scope. Its
 * companion gathers diagnostics when the query throws IllegalArgumentException: it logs the
 * message, the external volume count on API 29 and above, and the external storage state, then
 * sets custom keys and records a wrapped exception.
 */
package app.library

import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import pi.logger.LogHelper

internal class MediaStoreQuery(
    val context: Context) : LibrarySource {
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

  override val dispatcher: CoroutineDispatcher
    get() = ioDispatcher

  /**
   * coroutineScope gives runMediaStoreQuery a scope whose job the per-row cancellation check
   * watches.
   */
  override suspend fun fetch(holder: ResultHolder): Outcome = coroutineScope { runMediaStoreQuery(holder, this@MediaStoreQuery) }

  internal companion object {
    val logTag: String = LogHelper.toLogTag("MediaStoreLibraryQuery")

    fun logPreloadFailure(
        query: MediaStoreQuery,
        e: IllegalArgumentException) {
      LogHelper.logWarning(logTag, "loadAll() :: Exception found while preloading app data")
      LogHelper.logError(
            logTag, "loadAll() :: Exception message:  " + e.message)
      // getExternalVolumeNames exists only from API 29.
      if (Build.VERSION.SDK_INT >= 29) {
        val volumesCount = MediaStore.getExternalVolumeNames(query.context).size
        LogHelper.logWarning(logTag, "loadAll() :: volumesCount = " + volumesCount)
      }
      val externalStorageState = Environment.getExternalStorageState()
      LogHelper.logWarning(
            logTag, "loadAll() :: external storageState = " + externalStorageState)
      LogHelper.setCustomKey2(
            "CursorFactory crash occurred. Refer Sample Audio App's gitlab issue #1674", "exception")
      LogHelper.setCustomKey2(externalStorageState, "externalStorageState")
      LogHelper.recordException(Exception("Error while accessing the primary storage", e))
    }
  }
}
