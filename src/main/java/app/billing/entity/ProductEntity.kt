/*
 * Room entity storing one billing product per row in billing_product, keyed by product_id so two
 * rows can never share an id, and able to turn a stored row back into a ProductInfo.
 */
package app.billing.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.billing.result.ProductType
import com.raltator.playbilling.core.model.ProductInfo

/**
 * toProductInfo passes on only the display price string, so priceAmountMicros, priceCurrencyCode
 * and both timestamps are left behind when a row is converted.
 */
@Entity(tableName = "billing_product")
data class ProductEntity(
    @PrimaryKey @ColumnInfo(name = "product_id")
    val productId: String,
    @ColumnInfo(name = "product_type")
    val productType: ProductType,
    val title: String?,
    val price: String?,
    @ColumnInfo(name = "price_amount_micros")
    val priceAmountMicros: Long?,
    @ColumnInfo(name = "price_currency_code")
    val priceCurrencyCode: String?,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long
) {
    /** A null title is replaced before conversion. */
    fun toProductInfo(): ProductInfo =
        ProductInfo(productId = productId, title = title ?: "", price = price, productType = productType)
}
