/*
 * Publishes the BillingReady result on the manager's shared update channel.
 */
package app.billing2

import app.billing.result.BillingReady

class EmitBillingReady(
    private val manager: BillingManagerImpl
) {
    suspend operator fun invoke() {
        manager.updateChannel.emit(BillingReady)
    }
}
