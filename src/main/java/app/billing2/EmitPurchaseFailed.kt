/*
 * Reports a failed purchase by emitting a ResponseError on the manager's update channel. The error
 * carries the billing response code and a secondary error code as subResponseCode.
 */
package app.billing2

import app.billing.result.ResponseError
import com.android.billingclient.api.BillingResult

class EmitPurchaseFailed(
    private val manager: BillingManagerImpl,
    private val result: BillingResult,
    private val responseCode: Int,
    private val errorCode: Int
) {
    suspend operator fun invoke() {
        // An empty debug message from the BillingResult falls back to the fixed text Purchase
        // failed.
        manager.updateChannel.emit(
            ResponseError(
                message = result.debugMessage.ifEmpty { "Purchase failed" },
                responseCode = responseCode,
                subResponseCode = errorCode
            )
        )
    }
}
