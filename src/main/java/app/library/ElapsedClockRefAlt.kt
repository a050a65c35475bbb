/*
 * Returns the same since-boot millisecond clock, deep sleep included, on each call.
 */
package app.library

import android.os.SystemClock

object ElapsedClockRefAlt : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
