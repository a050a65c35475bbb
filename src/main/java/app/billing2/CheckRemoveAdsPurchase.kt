/*
 * Syncs the given purchase list into the manager's purchase snapshot, always for the fixed
 * remove_ads_forever product, by delegating to syncPurchaseSnapshot.
 */
package app.billing2

import com.android.billingclient.api.Purchase

class CheckRemoveAdsPurchase(
    private val manager: BillingManagerImpl,
    private val purchases: List<Purchase>
) {
    suspend operator fun invoke() {
        manager.syncPurchaseSnapshot(
            purchases = purchases,
            productId = "remove_ads_forever"
        )
    }
}
