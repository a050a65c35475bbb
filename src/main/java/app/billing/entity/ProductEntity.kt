package app.billing.entity

import app.billing.result.ProductType

/**
 * One stored product; title and all price fields are nullable.
 */
data class ProductEntity(
    val productId: String,
    val productType: ProductType,
    val title: String?,
    val price: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val createdAt: Long,
    val updatedAt: Long
)
