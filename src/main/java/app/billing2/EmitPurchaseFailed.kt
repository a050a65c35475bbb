package app.billing2

import app.billing.result.ResponseError

class EmitPurchaseFailed(
    private val manager: BillingManagerImpl,
    private val result: N3.g_2,
    private val responseCode: Int,
    private val errorCode: Int
) {
    suspend operator fun invoke() {
        // Falls back to a generic message when the result has none.
        manager.updateChannel.emit(
            ResponseError(
                error = result.c ?: "Purchase failed",
                errorCode = responseCode,
                billingResponse = errorCode
            )
        )
    }
}
