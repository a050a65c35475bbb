/*
 * Brings the manager's purchase snapshot up to date for one product and asks whether that product
 * is supported. It then resumes the waiting continuation with a RestoreOutcome holding the answer.
 */
package app.billing2

import app.billing.result.RestoreOutcome
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SyncAndCheckSupported(
    private val manager: BillingManagerImpl,
    private val purchases: List<Purchase>,
    private val productId: String,
    private val continuation: CancellableContinuation<Any>
) {
    suspend operator fun invoke() {
        manager.syncPurchaseSnapshot(purchases, productId)
        val supported = manager.isProductSupported(productId)
        // The waiting caller may already be gone; a failed resume is ignored
        runCatching { continuation.resume(RestoreOutcome(supported)) }
    }
}
