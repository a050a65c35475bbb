package app.error

import android.net.Uri
import android.os.Handler
import app.playback.BasePlaybackService
import app.playback.DamageReportRunnable
import app.playback2.PlaybackQuery
import com.lantarix.pivideoplayer.service.AppPlaybackService

/**
 * Takes the damage the recovering extractors find, on the loading thread, to the main thread:
 * it is recorded for the item's damage stats, and an item that cannot be read to its end is ended
 * there.
 */
class ErrorReporter2(
    val handler: Handler,
    val kind: Int,
    val service: BasePlaybackService,
) {
    fun reportDamagedToEnd(uri: Uri, timestampMs: Long) {
        handler.post(DamageReportRunnable(uri, timestampMs, 1))
        handler.post { PlaybackQuery(service as AppPlaybackService, 2).invoke() }
    }
}
