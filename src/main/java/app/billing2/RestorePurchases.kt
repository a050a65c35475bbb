/*
 * Passes the given product details to the manager's cacheProductDetails and does nothing else.
 */
package app.billing2

class RestorePurchases(
    private val manager: BillingManagerImpl,
    private val request: com.android.billingclient.api.ProductDetails
) {
    suspend operator fun invoke() {
        manager.cacheProductDetails(request)
    }
}
