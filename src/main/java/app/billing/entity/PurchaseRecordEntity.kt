package app.billing.entity

import app.billing.result.PurchaseResult2

/**
 * One stored purchase; order, token and timing fields may be null.
 */
data class PurchaseRecordEntity(
    val id: Long,
    val productId: String,
    val orderId: String?,
    val purchaseToken: String?,
    val purchaseState: PurchaseResult2,
    val purchaseTime: Long?,
    val lastVerifiedAt: Long?,
    val isAcknowledged: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
