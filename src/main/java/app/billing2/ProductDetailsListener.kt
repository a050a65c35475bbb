/*
 * Turns Play's callback-style details reply into a result for a suspended query. The coroutine
 * that created this listener with its continuation gets a ProductDetailsResult here once the reply
 * arrives. That result holds the OK flag, the response code and the debug message.
 */
package app.billing2

import app.billing.result.ProductDetailsResult
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Answer of a product details query: each returned product goes into the manager's
 * productDetailsCache and into Room (RestorePurchases); the waiting query resumes with the code.
 */
class ProductDetailsListener(
    private val continuation: CancellableContinuation<ProductDetailsResult>,
    private val productId: String,
    private val manager: BillingManagerImpl
) : ProductDetailsResponseListener {

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        val ok = billingResult.responseCode == BillingResponseCode.OK
        if (ok) {
            // With a non-OK code the list is skipped, so the cache keeps whatever entries it
            // already had.
            for (details in productDetailsList) {
                manager.productDetailsCache[details.productId] = details
                // The launched work is not awaited, so the resume below does not wait for the Room
                // writes.
                manager.coroutineScope.launch { RestorePurchases(manager, details)() }
            }
        }
        pi.logger.logInfo(
            "PiBillingManagerImpl",
            "onProductDetailsResponse() :: $productId code=${billingResult.responseCode}, products=${productDetailsList.size}"
        )
        // Resuming a continuation that has already been resumed throws, and runCatching keeps that
        // from escaping the callback.
        runCatching {
            continuation.resume(ProductDetailsResult(ok, billingResult.responseCode, billingResult.debugMessage))
        }
    }
}
