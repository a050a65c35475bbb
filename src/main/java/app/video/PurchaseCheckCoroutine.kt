/*
 * Asks the billing manager to query and cache the remove-ads in-app product details, and on
 * failure turns a still-loading store screen into a load error.
 */
package app.video

import app.billing.result.ProductType
import app.billing2.BillingManagerImpl
import app.store.state.StoreStateError
import app.store.state.StoreStateLoading
import com.lantarix.pivideoplayer.R

/**
 * Worker that reads product details from Play Store.
 */
class PurchaseCheckCoroutine(private val viewModel: StoreViewModel) {

    suspend fun run() {
        val result2 = (viewModel.billingManager as BillingManagerImpl).queryAndCacheProductDetails2(
            "remove_ads_forever",
            ProductType.INAPP,
            false
        )

        if (!result2.success) {
            val uiState = viewModel.uiState
            val currentState = uiState.value
            // Only a loading state is replaced, so a success or error already set by the product
            // flow stays on screen.
            if (currentState is StoreStateLoading) {
                uiState.value = StoreStateError(viewModel.context.getString(R.string.store_load_error))
            }
        }
    }
}
