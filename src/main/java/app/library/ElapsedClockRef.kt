/*
 * Supplies milliseconds since boot, including deep sleep, as a no-argument function.
 */
package app.library

import android.os.SystemClock

object ElapsedClockRef : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
