/*
 * Immutable product record pairing an ID and title with an optional price and a product type.
 */
package com.raltator.playbilling.core.model

import androidx.annotation.Keep
import app.billing.result.ProductType

@Keep
data class ProductInfo(
    val productId: String,
    val title: String,
    val price: String?,
    val productType: ProductType
)
