/*
 * Watches the stored details of the remove-ads product and passes each emission to a kind-0
 * PurchaseFlowCollector, which turns it into store UI state.
 */
package app.video

import app.billing.logging.BillingLogger
import app.billing2.BillingManagerImpl
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Worker that streams product details from the local database and emits them to the [PurchaseFlowCollector].
 */
class ProductInfoCoroutine(private val viewModel: StoreViewModel) {

    suspend fun run() {
        val billingManager = viewModel.billingManager as BillingManagerImpl
        val productDao = billingManager.database?.productDao()
        val productInfoFlow = if (productDao != null) {
            // A missing row maps to null rather than ending the flow.
            productDao.getProductFlow("remove_ads_forever").map { it?.toProductInfo() }
        } else {
            BillingLogger.logEvent("getproduct_info_flow_failed", "database not initialized")
            // The single null still reaches the collector, which turns a loading screen into the
            // load error.
            flowOf(null)
        }
        // Suspends until the flow completes.
        productInfoFlow.collect(PurchaseFlowCollector(viewModel, 0))
    }
}
