/*
 * Wraps a plain action as a suspend function, and the scope is ignored.
 */
package app.analytics

import kotlinx.coroutines.CoroutineScope

class SuspendAction(val action: () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        action()
    }
}
