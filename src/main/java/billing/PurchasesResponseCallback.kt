/*
 * Receives the result of a restore query from the billing client. On a response other than OK, it
 * records the failure and resumes the suspended caller with a MessageError. On OK, it starts
 * SyncAndCheckSupported on the manager's coroutine scope with the purchases and the waiting
 * continuation, so this listener returns at once.
 */
package billing

import app.billing.result.MessageError
import app.billing2.BillingManagerImpl
import app.billing2.SyncAndCheckSupported
import app.billing.BillingCallbacks
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Answer of the restore query: on OK the purchases are synced and the waiting restore resumes with
 * the product's state (RestoreOutcome); otherwise it resumes with a MessageError.
 */
class PurchasesResponseCallback(
    private val continuation: CancellableContinuation<Any>,
    private val manager: BillingManagerImpl,
    private val productId: String?,
    private val kind: Int
) : PurchasesResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        if (billingResult.responseCode != BillingResponseCode.OK) {
            BillingCallbacks.recordBillingFailure2(
                "restore_purchases_failed",
                billingResult.debugMessage,
                billingResult.responseCode,
                false
            )
            // resume throws if the continuation has already been resumed; runCatching keeps that
            // from escaping into the billing client's callback.
            runCatching {
                continuation.resume(MessageError("Restore failed (code=${billingResult.responseCode}): ${billingResult.debugMessage}"))
            }
            return
        }
        manager.coroutineScope.launch {
            // When no product id was given, the restore checks remove_ads_forever.
            SyncAndCheckSupported(manager, purchases, productId ?: "remove_ads_forever", continuation)()
        }
    }
}
