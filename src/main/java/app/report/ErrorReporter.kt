package app.report

import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A latch for one optional part of the library: its first failure is reported and switches the
 * part off for the rest of the process.
 */
class ErrorReporter(val name: String) {
    val tripped = AtomicBoolean(false)

    fun trip(e: Throwable) {
        // compareAndSet reports only the first failure.
        if (tripped.compareAndSet(false, true)) {
            ExceptionLogger.logException(PiException("$name failed; switched off for this process", e))
        }
    }
}
