/*
 * Retries acknowledging a purchase: it waits attempt times 2000 ms, then calls the manager's
 * acknowledgePurchase2 with the attempt count raised by one. For example, attempt 2 waits 4000 ms.
 */
package app.billing2

import pi.logger.LogHelper

class AcknowledgeRetry(
    private val attempt: Int,
    private val manager: BillingManagerImpl,
    private val productId: String,
    private val token: String
) {
    suspend operator fun invoke() {
        val delayMs = attempt * 2000L
        LogHelper.logInfo(
            "PiBillingManagerImpl",
            "acknowledgePurchase() :: Retrying in ${delayMs}ms..."
        )
        kotlinx.coroutines.delay(delayMs)
        manager.acknowledgePurchase2(attempt + 1, token, productId)
    }
}
