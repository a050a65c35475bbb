/*
 * Turns two kinds of emissions into store state. With kind 0 each value is product info for the
 * remove-ads product and becomes a success or error UI state. With any other kind each value is a
 * purchase result, which is logged to analytics and, for success, pending and error results, sent
 * as a one-off action on the view model's action flow. ProductInfoCoroutine collects with kind 0
 * and PurchaseObserverCoroutine with kind 1.
 */
package app.video

import app.analytics.EventManager
import app.common.AbstractTextHost.Companion.describeBillingResult
import app.billing.result.PendingPurchase
import app.billing.result.PurchaseCancelled
import app.billing.result.PurchaseResult
import app.billing.result.ResponseError
import app.billing.result.SuccessPurchase
import app.billing2.BillingManagerImpl
import app.store.state.StoreActionPending
import app.store.state.StoreActionPurchaseFailed
import app.store.state.StoreActionRemoveAdsPurchased
import app.store.state.StoreStateError
import app.store.state.StoreStateLoading
import app.store.state.StoreStateSuccess
import com.lantarix.pivideoplayer.R
import com.raltator.playbilling.core.model.ProductInfo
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
                // A null means no stored details; the cast throws if any other type arrives.
                val productInfo = value as ProductInfo?
                val uiState = viewModel.uiState
                if (productInfo != null) {
                    // Bought only as Play reports it; the price falls back to an empty string.
                    uiState.value = StoreStateSuccess(
                        productId = "remove_ads_forever",
                        title = productInfo.title,
                        formattedPrice = productInfo.price ?: "",
                        isRemoveAdsPurchased = (viewModel.billingManager as BillingManagerImpl)
                            .isProductSupported("remove_ads_forever")
                    )
                } else {
                    val currentState = uiState.value
                    // A null after a success leaves the success state in place.
                    if (currentState is StoreStateLoading) {
                        uiState.value = StoreStateError(viewModel.context.getString(R.string.store_load_error))
                    }
                }
            }

            else -> {
                // Unchecked cast, so a collector of any kind other than 0 must only receive
                // PurchaseResult values.
                val result = value as PurchaseResult
                when (result) {
                    is SuccessPurchase -> {
                        EventManager.logEvent(
                            "store_purchase_success",
                            mutableMapOf<String, Any>().apply {
                                this["product_id"] = result.productId
                            }
                        )
                        // User properties take strings, so the flag is sent as the text "true".
                        EventManager.setUserProperty("is_ad_free_user", true.toString())
                        viewModel.actionFlow.emit(StoreActionRemoveAdsPurchased)
                    }

                    is PendingPurchase -> {
                        // A pending purchase is not logged to analytics; only the action is
                        // emitted.
                        viewModel.actionFlow.emit(StoreActionPending)
                    }

                    is PurchaseCancelled -> {
                        // A cancellation is recorded as a failure but emits no action.
                        EventManager.trackStorePurchaseFailure(
                            "remove_ads_forever",
                            "user_cancelled"
                        )
                    }

                    is ResponseError -> {
                        // The response and sub-response codes are turned into a readable reason
                        // for the failure event.
                        EventManager.trackStorePurchaseFailure(
                            "remove_ads_forever",
                            describeBillingResult(
                                result.responseCode, result.subResponseCode
                            )
                        )
                        // Emitting suspends this collector until the action flow accepts the
                        // value.
                        viewModel.actionFlow.emit(StoreActionPurchaseFailed)
                    }

                    else -> {}
                }
            }
        }
    }
}
