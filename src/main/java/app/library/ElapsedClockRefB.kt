/*
 * Milliseconds since boot, counting deep sleep, read fresh whenever this is invoked.
 */
package app.library

import android.os.SystemClock

object ElapsedClockRefB : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
