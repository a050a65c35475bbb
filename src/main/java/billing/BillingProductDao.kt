package billing

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import app.billing.entity.ProductEntity
import kotlinx.coroutines.flow.Flow

/** Room access to the billing_product table. */
@Dao
interface BillingProductDao {
    /** Emits the stored row (or null) now and after every change. */
    @Query("SELECT * FROM billing_product WHERE product_id = :productId")
    fun getProductFlow(productId: String): Flow<ProductEntity?>

    @Upsert
    suspend fun upsert(product: ProductEntity)
}
