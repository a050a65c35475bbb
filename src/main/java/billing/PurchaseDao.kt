package billing

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import app.billing.entity.PurchaseRecordEntity

/** Room access to the purchase_record table: one row per product. */
@Dao
interface PurchaseDao {
    @Query("SELECT * FROM purchase_record WHERE product_id = ?")
    suspend fun queryPurchaseRecord(productId: String): PurchaseRecordEntity?

    /** Replaces the product's row with the record. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: PurchaseRecordEntity)

    /** Updates the row with the record's id, or inserts it. */
    @Upsert
    suspend fun upsert(record: PurchaseRecordEntity)

    /** Sets the product's stored state, e.g. back to NONE when Play no longer lists it. */
    @Query("UPDATE purchase_record SET purchase_state = :state, updated_at = :updatedAt WHERE product_id = :productId")
    suspend fun resetPurchaseState(productId: String, state: String, updatedAt: Long)

    /** Marks the product's purchase as acknowledged. */
    @Query("UPDATE purchase_record SET is_acknowledged = 1, updated_at = :updatedAt WHERE product_id = :productId")
    suspend fun insertPurchase(productId: String, updatedAt: Long)
}
