/*
 * Bundles five one-argument callbacks in one Lambda subclass, choosing behaviour by the kind fixed
 * at construction. Each companion instance binds one kind, and invoke casts its argument to the
 * type that kind expects, so a wrong argument type throws ClassCastException.
 */
package app.library

import android.os.Environment
import android.webkit.MimeTypeMap
import app.analytics.EventManager
import app.analytics.EventTrackerTask
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import pi.logger.LogHelper
import com.lantarix.pivideoplayer.helpers.PiException
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Lambda

class LibraryCallbacks(arity: Int, private val kind: Int) : Lambda<Any>(arity), (Any?) -> Any {

    override fun invoke(input: Any?): Any {
        return when (kind) {
            0 -> {
                val batch = input as PathBatch2
                batch.paths.isEmpty()
            }
            1 -> {
                val failure = input as Throwable
                // Wraps the throwable so the logged exception carries the controller's failure
                // message as well as the cause.
                ExceptionLogger.logException(PiException("LibraryRescanController failed", failure))
                Unit
            }
            2 -> {
                val event = input as VolumeEvent
                val tag = LibraryRegistry.logTag
                val path = event.path
                var state: String? = null
                try {
                    // If the storage state lookup throws, the exception is swallowed and state is
                    // logged as null.
                    state = Environment.getExternalStorageState(File(path))
                } catch (e: Exception) {
                }
                val action = event.action
                val type = event.type
                val stopped = event.stopped
                LogHelper.logInfo(tag, "volume $action $path type=$type state=$state stopped=$stopped")
                val count = event.count
                // Bounds are inclusive: 50 gives 1_50, 51 gives 51_200, 5001 gives over_5k, zero
                // or negative gives 0, and a missing count gives not_loaded.
                val bucket = if (count != null) {
                    val value = count.toInt()
                    when {
                        value <= 0 -> "0"
                        value <= 50 -> "1_50"
                        value <= 200 -> "51_200"
                        value <= 1000 -> "201_1k"
                        value <= 5000 -> "1k_5k"
                        else -> "over_5k"
                    }
                } else {
                    "not_loaded"
                }
                // A linked map keeps the keys in the order written here when the event is sent.
                val map = linkedMapOf(
                    Pair("action", action),
                    Pair("volume_type", type),
                    Pair("videos_bucket", bucket),
                    Pair("was_playing", stopped.toString())
                )
                EventManager.launch(EventTrackerTask("storage_volume_event", map))
                Unit
            }
            3 -> {
                val message = input as String
                LogHelper.logInfo(LibraryRegistry.logTag, message)
                Unit
            }
            else -> {
                val path = input as String
                val name = File(path).name
                // The text after the last dot is lower-cased with the root locale, so /m/Clip.MKV
                // is looked up as mkv; only MIME types starting with video/ return true.
                val extension = name.substringAfterLast('.', "")
                val lowerExtension = extension.lowercase(Locale.ROOT)
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension)
                mimeType != null && mimeType.startsWith("video/", false)
            }
        }
    }

    /**
     * Each instance fixes one kind with arity 1, and callers share these instances instead of
     * constructing new ones.
     */
    companion object {
        @JvmField
        val IS_EMPTY_BATCH = LibraryCallbacks(1, 0)

        @JvmField
        val REPORT_FAILURE = LibraryCallbacks(1, 1)

        @JvmField
        val LOG_VOLUME_EVENT = LibraryCallbacks(1, 2)

        @JvmField
        val LOG = LibraryCallbacks(1, 3)

        @JvmField
        val IS_VIDEO_PATH = LibraryCallbacks(1, 4)
    }
}
