/*
 * Room entity for the purchase_record table, where each row records one purchase with its order
 * id, token, state, purchase time and whether it was acknowledged.
 */
package app.billing.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.billing.result.PurchaseResult2

/**
 * The unique index on product_id allows at most one record per product, and an id of 0 on insert
 * lets Room generate the key; lastSyncedAt is stored in the column last_verified_at, so SQL
 * queries must use that name.
 */
@Entity(tableName = "purchase_record", indices = [Index(value = ["product_id"], unique = true)])
data class PurchaseRecordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "product_id")
    val productId: String,
    @ColumnInfo(name = "order_id")
    val orderId: String?,
    @ColumnInfo(name = "purchase_token")
    val purchaseToken: String?,
    @ColumnInfo(name = "purchase_state")
    val purchaseState: PurchaseResult2,
    @ColumnInfo(name = "purchase_time")
    val purchaseTimeMs: Long?,
    @ColumnInfo(name = "last_verified_at")
    val lastSyncedAt: Long?,
    @ColumnInfo(name = "is_acknowledged")
    val isAcknowledged: Boolean,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long
)
