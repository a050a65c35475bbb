/*
 * Handles one updated purchase. The manager processes it first, then its purchase state is mapped
 * to a result. For pending or purchased states, an event naming the purchase's first product is
 * emitted on the update channel.
 */
package app.billing2

import app.billing.result.PendingPurchase
import app.billing.result.PurchaseResult2
import app.billing.result.SuccessPurchase
import com.android.billingclient.api.Purchase
import pi.logger.LogHelper

class PurchasesUpdated(
    private val manager: BillingManagerImpl,
    private val purchase: Purchase
) {
    suspend operator fun invoke() {
        manager.handlePurchase2(purchase)

        // Any state other than purchased or pending maps to NONE, which reaches the warning branch
        // below.
        val result = when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> PurchaseResult2.PURCHASED
            Purchase.PurchaseState.PENDING -> PurchaseResult2.PENDING
            else -> PurchaseResult2.NONE
        }

        // Only the first product is reported. A purchase with no products emits nothing and logs
        // nothing.
        val productId = purchase.products.firstOrNull()
        when {
            productId == null -> Unit
            result == PurchaseResult2.PENDING -> manager.updateChannel.emit(PendingPurchase(productId))
            result == PurchaseResult2.PURCHASED -> manager.updateChannel.emit(SuccessPurchase(productId))
            else -> LogHelper.logWarning(
                "PiBillingManagerImpl",
                "onPurchasesUpdated(): Unexpected state $result for $productId"
            )
        }
    }
}
