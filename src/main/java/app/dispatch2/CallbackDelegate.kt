package app.dispatch2

import android.content.Context
import android.media.MediaScannerConnection
import app.library.ScanCompletedAdapter

/** Hands paths to the system media scanner; the callback gets each path once it is scanned. */
class CallbackDelegate(private val context: Context) {
    fun scanFiles(paths: List<String>, callback: (String) -> Unit) {
        MediaScannerConnection.scanFile(context, paths.toTypedArray(), null, ScanCompletedAdapter(callback))
    }
}
