package app.video

import app.billing2.BillingManagerImpl

/**
 * Worker that registers a listener for purchase update events.
 */
class PurchaseObserverCoroutine(
    private val viewModel: StoreViewModel
) {
    /**
     * Returns Nothing: it ends only through cancellation or an exception. Kind 1 routes every
     * update to the purchase-result branch.
     */
    suspend fun run(): Nothing {
        (viewModel.billingManager as BillingManagerImpl)
            .updateFlow
            .collect(PurchaseFlowCollector(viewModel, 1))
    }
}
