package app.video

import app.analytics.EventManager
import app.billing.describeBillingResult
import app.billing.result.PurchaseCancelled
import app.billing.result.PurchaseError
import app.billing.result.PurchasePending
import app.billing.result.PurchaseResult
import app.billing.result.PurchaseSuccess
import app.billing2.BillingManagerImpl
import app.model.StoreActionFailed
import app.model.StoreActionPending
import app.model.StoreActionPurchased
import app.model.StoreError
import app.model.StoreLoading
import app.model.StoreProductLoaded
import com.raltator.playbilling.core.model.ProductInfo
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for product details (kind 0) and purchase results (other kinds) that updates
 * [StoreViewModel.uiState] and [StoreViewModel.actionFlow].
 */
class PurchaseFlowCollector(
    private val viewModel: StoreViewModel,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Null means there is no stored product or no database.
                val productInfo = value as ProductInfo?
                val uiState = viewModel.uiState
                if (productInfo != null) {
                    // The product is always shown as not owned and not requiring pro; the price
                    // falls back to an empty string.
                    uiState.value = StoreProductLoaded(
                        productId = "remove_ads_forever",
                        formattedPrice = productInfo.price ?: "",
                        isSupported = (viewModel.billingManager as BillingManagerImpl)
                            .isProductSupported("remove_ads_forever"),
                        proRequired = false,
                        isOwned = false
                    )
                } else {
                    // As with the query failure, only a loading state turns into an error.
                    val currentState = uiState.value
                    if (currentState is StoreLoading) {
                        uiState.value = StoreError(viewModel.context.getString(R.string.store_load_error))
                    }
                }
            }

            else -> {
                // Any kind other than 0 expects a PurchaseResult; other values throw
                // ClassCastException.
                val result = value as PurchaseResult
                when (result) {
                    is PurchaseSuccess -> {
                        EventManager.logEvent(
                            "store_purchase_success",
                            mutableMapOf<String, Any>().apply {
                                this["product_id"] = result.productId
                            }
                        )
                        // The user property is set only on a successful purchase, before the
                        // action is emitted.
                        EventManager.setUserProperty("is_ad_free_user", true.toString())
                        viewModel.actionFlow.emit(StoreActionPurchased)
                    }

                    is PurchasePending -> {
                        viewModel.actionFlow.emit(StoreActionPending)
                    }

                    is PurchaseCancelled -> {
                        // A cancellation is only tracked; no action is emitted, so the screen
                        // stays as it is.
                        EventManager.trackStorePurchaseFailure(
                            "remove_ads_forever",
                            "user_cancelled"
                        )
                    }

                    is PurchaseError -> {
                        // The billing codes are turned into a readable reason before tracking.
                        EventManager.trackStorePurchaseFailure(
                            "remove_ads_forever",
                            describeBillingResult(
                                result.responseCode, result.subResponseCode
                            )
                        )
                        // Emitted after tracking, so the failure is recorded even if collection of
                        // actionFlow is suspended.
                        viewModel.actionFlow.emit(StoreActionFailed)
                    }

                    else -> {}
                }
            }
        }
    }
}
