/*
 * Implements BillingProductDao on a RoomDatabase. getProductFlow turns a one-row SELECT into a
 * Flow that Room runs again each time the billing_product table is reported changed. upsert writes
 * a ProductEntity as an insert that falls back to an update. Both write statements fill their
 * first eight parameters through bindProduct, so the column order of the INSERT and of the UPDATE
 * must stay the same as the order in which bindProduct binds them.
 */
package billing

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.billing.entity.ProductEntity
import app.billing.result.ProductType
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * [BillingProductDao] as Room's compiler writes it (written by hand: the Room 2.6.1 compiler
 * cannot read this Kotlin's class metadata).
 */
class BillingProductDao_Impl(private val database: RoomDatabase) : BillingProductDao {

    /**
     * Room's upsertion adapter runs the plain INSERT first; when that fails on a unique or
     * primary-key conflict, it runs the UPDATE instead. So a second upsert of the same product_id
     * overwrites every column of the stored row.
     */
    private val upsertionAdapter = EntityUpsertionAdapter(
        object : EntityInsertionAdapter<ProductEntity>(database) {
            override fun createQuery() =
                "INSERT INTO `billing_product` (`product_id`,`product_type`,`title`,`price`,`price_amount_micros`,`price_currency_code`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: ProductEntity) = bindProduct(statement, entity)
        },
        object : EntityDeletionOrUpdateAdapter<ProductEntity>(database) {
            override fun createQuery() =
                "UPDATE `billing_product` SET `product_id` = ?,`product_type` = ?,`title` = ?,`price` = ?,`price_amount_micros` = ?,`price_currency_code` = ?,`created_at` = ?,`updated_at` = ? WHERE `product_id` = ?"

            override fun bind(statement: SupportSQLiteStatement, entity: ProductEntity) {
                bindProduct(statement, entity)
                // Parameter 9 is the WHERE key. It is the same productId that bindProduct put in
                // parameter 1, so an upsert can never move a row to a new product_id.
                statement.bindString(9, entity.productId)
            }
        }
    )

    override fun getProductFlow(productId: String): Flow<ProductEntity?> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM billing_product WHERE product_id = ?", 1)
        query.bindString(1, productId)
        // With inTransaction false and the table list set to billing_product, the Callable runs
        // once when collection starts and again after each invalidation of that table. A missing
        // row is emitted as null rather than ending the flow.
        return CoroutinesRoom.createFlow(database, false, arrayOf("billing_product"), Callable {
            database.query(query, null).use { cursor ->
                if (!cursor.moveToFirst()) return@Callable null
                // Both helpers look a column up by name and return null for SQL NULL.
                // getColumnIndexOrThrow throws if the table has no such column.
                fun text(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getString(it) }
                fun long(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getLong(it) }
                // product_type is read back with valueOf, so it must hold a ProductType name;
                // bindProduct writes it that way. A NULL in product_id, product_type, created_at
                // or updated_at throws here through the non-null assertions.
                ProductEntity(
                    productId = text("product_id")!!,
                    productType = ProductType.valueOf(text("product_type")!!),
                    title = text("title"),
                    price = text("price"),
                    priceAmountMicros = long("price_amount_micros"),
                    priceCurrencyCode = text("price_currency_code"),
                    createdAt = long("created_at")!!,
                    updatedAt = long("updated_at")!!
                )
            }
        })
    }

    override suspend fun upsert(product: ProductEntity) {
        // In a transaction, whose end tells the invalidation tracker, so getProductFlow emits the new row.
        CoroutinesRoom.execute(database, true, Callable {
            database.beginTransaction()
            try {
                upsertionAdapter.upsert(product)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        })
    }

    /**
     * The nullable fields bind NULL when absent. For example, a product with no price binds NULL
     * at parameters 4, 5 and 6, and getProductFlow then reads those back as null.
     */
    private fun bindProduct(statement: SupportSQLiteStatement, entity: ProductEntity) {
        statement.bindString(1, entity.productId)
        statement.bindString(2, entity.productType.name)
        entity.title?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
        entity.price?.let { statement.bindString(4, it) } ?: statement.bindNull(4)
        entity.priceAmountMicros?.let { statement.bindLong(5, it) } ?: statement.bindNull(5)
        entity.priceCurrencyCode?.let { statement.bindString(6, it) } ?: statement.bindNull(6)
        statement.bindLong(7, entity.createdAt)
        statement.bindLong(8, entity.updatedAt)
    }
}
