/*
 * Counts a shared atomic counter down once per call and completes the deferred when the count
 * reaches zero; the string argument is ignored.
 */
package app.library

import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicInteger

class CountdownCallback(private val remaining: AtomicInteger, private val done: CompletableDeferred<Unit>, private val variant: Int) : (String) -> Unit {
    override fun invoke(value: String) {
        when (variant) {
            0 -> {
                // Only the call that takes the count from 1 to 0 completes the deferred; later
                // calls take it below zero and do nothing.
                if (remaining.decrementAndGet() == 0) {
                    done.complete(Unit)
                }
            }
            else -> {
                if (remaining.decrementAndGet() == 0) {
                    done.complete(Unit)
                }
            }
        }
    }
}
