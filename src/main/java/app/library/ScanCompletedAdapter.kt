/*
 * Bridges MediaScannerConnection's completion callback to a function taking only the path; the Uri
 * is dropped.
 */
package app.library

import android.media.MediaScannerConnection
import android.net.Uri

/** Adapts a single-String callback into [MediaScannerConnection.OnScanCompletedListener]. */
internal class ScanCompletedAdapter(
    private val callback: (String) -> Unit,
) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // Throws NullPointerException if the scanner reports a null path.
        callback(path!!)
    }
}
