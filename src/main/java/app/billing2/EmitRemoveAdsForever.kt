/*
 * Announces a successful purchase of the fixed remove_ads_forever product on the manager's update
 * channel.
 */
package app.billing2

import app.billing.result.SuccessPurchase

class EmitRemoveAdsForever(
    private val manager: BillingManagerImpl
) {
    suspend operator fun invoke() {
        manager.updateChannel.emit(SuccessPurchase("remove_ads_forever"))
    }
}
