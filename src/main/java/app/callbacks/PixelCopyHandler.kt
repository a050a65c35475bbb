/*
 * Receives the result code when an Android PixelCopy request finishes and passes it, with the
 * stored source and listener, to S9_2.a.
 */
package app.callbacks

import android.view.PixelCopy

import com.inmobi.media.S9_2

/** Forwards the PixelCopy result code to S9_2. */
class PixelCopyHandler(
        private val source: kotlin.jvm.internal.r_2,
        private val listener: S9_2
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResultCode: Int) {
        S9_2.a(source, listener, copyResultCode)
    }
}
