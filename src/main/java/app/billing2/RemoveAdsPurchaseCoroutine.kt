/*
 * Suspends while it queries and caches the in-app product details for "remove_ads_forever", then
 * the purchase details, strictly in that order.
 */
package app.billing2

import app.billing.result.ProductType

class RemoveAdsPurchaseCoroutine(private val repository: BillingManagerImpl) {
    suspend operator fun invoke() {
        // Wait for product details
        repository.queryAndCacheProductDetails2(
            "remove_ads_forever",
            ProductType.INAPP,
            false
        )
        repository.queryAndCachePurchaseDetails2()
    }
}
