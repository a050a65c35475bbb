package app.billing2

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.launch
import pi.logger.logError
import pi.logger.logInfo

/**
 * Play's answer to an acknowledgement: OK marks the stored purchase acknowledged; a failure is
 * retried up to attempt 3 and then reported (the next start acknowledges again). The same handling
 * stands as kind 4 of ads.AdPaidEventListener, which is not in the build.
 */
class AcknowledgeResultListener(
    private val productId: String?,
    private val manager: BillingManagerImpl,
    private val attempt: Int,
    private val purchaseToken: String
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(ackResult: BillingResult) {
        val productId = productId ?: return
        if (ackResult.responseCode == BillingResponseCode.OK) {
            logInfo(TAG, "acknowledgePurchase() :: Purchase acknowledged for: $productId")
            manager.coroutineScope.launch { manager.insertPurchaseRecord(productId) }
        } else if (attempt < 3) {
            logError(TAG, "acknowledgePurchase() :: Failed to acknowledge purchase (attempt $attempt): ${ackResult.debugMessage}")
            manager.coroutineScope.launch { manager.retryAcknowledge(attempt, purchaseToken, productId) }
        } else {
            logError(TAG, "acknowledgePurchase() :: Max retries reached for $productId. Will retry on next app start.")
            BillingManagerImpl.reportBillingError(
                "acknowledge_purchase_max_retries",
                "Max retries (3) exhausted for $productId: ${ackResult.debugMessage}",
                ackResult.responseCode
            )
        }
    }

    private companion object {
        const val TAG = "PiBillingManagerImpl"
    }
}
