/*
 * Suspends the caller until the wrapped deferred completes, discarding its value.
 */
package app.library

import kotlinx.coroutines.CompletableDeferred

class AwaitCoroutine(private val channel: CompletableDeferred<*>) {

    suspend fun run() {
        channel.await()
    }

}
