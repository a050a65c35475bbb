/*
 * After waiting the given delay, restarts the billing connection only if the state by then is
 * neither connected nor closed, so a closed connection stays closed.
 */
package app.billing2

class ReconnectIfDisconnected(
    private val delayMillis: Long,
    private val manager: BillingManagerImpl
) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(delayMillis)
        if (manager.connectionState.value != ConnectionState.CONNECTED &&
            manager.connectionState.value != ConnectionState.CLOSED
        ) {
            manager.startConnection2()
        }
    }
}
