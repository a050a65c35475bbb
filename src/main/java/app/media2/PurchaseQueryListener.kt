/*
 * Handles the result of a purchases query. A response other than OK is recorded as a billing
 * failure and handling stops there. On OK, the remove-ads check is launched in the manager's
 * coroutine scope without this callback waiting for it.
 */
package app.media2

import app.billing2.BillingManagerImpl
import app.billing2.CheckRemoveAdsPurchase
import app.billing.BillingCallbacks
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.launch

/**
 * Answer of the background purchase query: on OK the purchases are synced against
 * remove_ads_forever; a failed query changes nothing.
 */
class PurchaseQueryListener(
    private val manager: BillingManagerImpl,
    private val kind: Int
) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        if (billingResult.responseCode != BillingResponseCode.OK) {
            // The failure record keeps the debug message and response code.
            BillingCallbacks.recordBillingFailure2(
                "query_purchases_failed",
                billingResult.debugMessage,
                billingResult.responseCode,
                false
            )
            return
        }
        // The check receives the manager and the full purchase list and is invoked inside the
        // coroutine.
        manager.coroutineScope.launch { CheckRemoveAdsPurchase(manager, purchases)() }
    }
}
