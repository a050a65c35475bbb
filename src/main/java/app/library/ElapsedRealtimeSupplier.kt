/*
 * Exposes SystemClock.elapsedRealtime, milliseconds since boot including deep sleep, as a
 * no-argument Long function.
 */
package app.library

import android.os.SystemClock

internal object ElapsedRealtimeSupplier : () -> Long {
  override fun invoke(): Long = SystemClock.elapsedRealtime()
}
