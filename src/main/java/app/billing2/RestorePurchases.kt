package app.billing2

class RestorePurchases(
    private val manager: BillingManagerImpl,
    private val request: N3.i_2
) {
    suspend operator fun invoke() {
        // Only caches product details for the request; nothing else happens here.
        manager.cacheProductDetails(request)
    }
}
