/*
 * Suspends until the manager's connection state is connected, disconnected or closed. It returns
 * the first such value and skips every other state.
 */
package app.billing2

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class ObserveConnection(
    private val manager: BillingManagerImpl
) {
    suspend operator fun invoke(): ConnectionState =
        manager.connectionState.filter {
            it == ConnectionState.CONNECTED ||
                it == ConnectionState.DISCONNECTED ||
                it == ConnectionState.CLOSED
        }.first()
}
