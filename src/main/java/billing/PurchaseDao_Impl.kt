/*
 * Implements PurchaseDao on a RoomDatabase. queryPurchaseRecord binds the product id into a pooled
 * query and maps the first matching row to a PurchaseRecordEntity. insert, upsert and the two
 * UPDATE-by-product methods run through CoroutinesRoom.execute as transactions. The insert and
 * upsert statements bind their ten columns through bindRecord, in the same order as the columns
 * string. The two UPDATE-by-product methods share the update helper, which binds its values in the
 * order they are passed.
 */
package billing

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.billing.entity.PurchaseRecordEntity
import app.billing.result.PurchaseResult2
import java.util.concurrent.Callable

/**
 * [PurchaseDao] as Room's compiler writes it (written by hand: the Room 2.6.1 compiler cannot
 * read this Kotlin's class metadata).
 */
class PurchaseDao_Impl(private val database: RoomDatabase) : PurchaseDao {

    private val columns =
        "`id`,`product_id`,`order_id`,`purchase_token`,`purchase_state`,`purchase_time`,`last_verified_at`,`is_acknowledged`,`created_at`,`updated_at`"

    private inner class Insert(private val verb: String) : EntityInsertionAdapter<PurchaseRecordEntity>(database) {
        /**
         * nullif stores an id of 0 as NULL. For example, a new record built with id 0 inserts NULL
         * there, which for a rowid primary key lets SQLite assign the next id instead of storing
         * 0.
         */
        override fun createQuery() = "$verb INTO `purchase_record` ($columns) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: PurchaseRecordEntity) = bindRecord(statement, entity)
    }

    /**
     * On a conflict, INSERT OR REPLACE deletes the clashing row and then inserts this record, so
     * the stored row takes every value of the record, including its id.
     */
    private val replaceAdapter = Insert("INSERT OR REPLACE")

    /**
     * The plain INSERT is tried first; on a key conflict, Room's adapter runs the UPDATE, which
     * selects the row by the record's id through parameter 11.
     */
    private val upsertionAdapter = EntityUpsertionAdapter(
        Insert("INSERT"),
        object : EntityDeletionOrUpdateAdapter<PurchaseRecordEntity>(database) {
            override fun createQuery() =
                "UPDATE `purchase_record` SET `id` = ?,`product_id` = ?,`order_id` = ?,`purchase_token` = ?,`purchase_state` = ?,`purchase_time` = ?,`last_verified_at` = ?,`is_acknowledged` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

            override fun bind(statement: SupportSQLiteStatement, entity: PurchaseRecordEntity) {
                bindRecord(statement, entity)
                statement.bindLong(11, entity.id)
            }
        }
    )

    override suspend fun queryPurchaseRecord(productId: String): PurchaseRecordEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM purchase_record WHERE product_id = ?", 1)
        query.bindString(1, productId)
        return CoroutinesRoom.execute(database, false, Callable {
            try {
                // Only the first row is read; the query returns null when no row has the product
                // id.
                database.query(query, null).use { cursor ->
                    if (!cursor.moveToFirst()) return@Callable null
                    fun text(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getString(it) }
                    fun long(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getLong(it) }
                    // purchase_state must hold a PurchaseResult2 name, because valueOf throws on
                    // any other text. bindRecord writes that name, and resetPurchaseState's state
                    // string must be one as well. is_acknowledged is read as true for any value
                    // other than 0.
                    PurchaseRecordEntity(
                        id = long("id")!!,
                        productId = text("product_id")!!,
                        orderId = text("order_id"),
                        purchaseToken = text("purchase_token"),
                        purchaseState = PurchaseResult2.valueOf(text("purchase_state")!!),
                        purchaseTimeMs = long("purchase_time"),
                        lastSyncedAt = long("last_verified_at"),
                        isAcknowledged = long("is_acknowledged")!! != 0L,
                        createdAt = long("created_at")!!,
                        updatedAt = long("updated_at")!!
                    )
                }
            } finally {
                // Releasing the query returns it to RoomSQLiteQuery's pool; the finally block does
                // this even when reading the cursor throws.
                query.release()
            }
        })
    }

    override suspend fun insert(record: PurchaseRecordEntity) {
        CoroutinesRoom.execute(database, true, Callable { replaceAdapter.insert(record) })
    }

    override suspend fun upsert(record: PurchaseRecordEntity) {
        CoroutinesRoom.execute(database, true, Callable { upsertionAdapter.upsert(record) })
    }

    override suspend fun resetPurchaseState(productId: String, state: String, updatedAt: Long) =
        update("UPDATE purchase_record SET purchase_state = ?, updated_at = ? WHERE product_id = ?", state, updatedAt, productId)

    override suspend fun insertPurchase(productId: String, updatedAt: Long) =
        update("UPDATE purchase_record SET is_acknowledged = 1, updated_at = ? WHERE product_id = ?", updatedAt, productId)

    /** Runs one UPDATE with its values bound as parameters, in a transaction. */
    private suspend fun update(sql: String, vararg args: Any) {
        CoroutinesRoom.execute(database, true, Callable {
            val statement = database.compileStatement(sql)
            // Each value binds to the next placeholder: a Long goes through bindLong, and anything
            // else is cast to String. For example, resetPurchaseState("p", "NONE", 5000L) binds
            // "NONE" as ?1, 5000 as ?2 and "p" as ?3.
            args.forEachIndexed { i, arg -> if (arg is Long) statement.bindLong(i + 1, arg) else statement.bindString(i + 1, arg as String) }
            // If executeUpdateDelete throws, endTransaction runs without the success mark and the
            // change is rolled back. A product id that matches no row simply changes nothing.
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        })
    }

    /**
     * The positions follow the columns string. The nullable fields bind NULL, and isAcknowledged
     * is stored as 1 or 0, which queryPurchaseRecord reads back.
     */
    private fun bindRecord(statement: SupportSQLiteStatement, entity: PurchaseRecordEntity) {
        statement.bindLong(1, entity.id)
        statement.bindString(2, entity.productId)
        entity.orderId?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
        entity.purchaseToken?.let { statement.bindString(4, it) } ?: statement.bindNull(4)
        statement.bindString(5, entity.purchaseState.name)
        entity.purchaseTimeMs?.let { statement.bindLong(6, it) } ?: statement.bindNull(6)
        entity.lastSyncedAt?.let { statement.bindLong(7, it) } ?: statement.bindNull(7)
        statement.bindLong(8, if (entity.isAcknowledged) 1L else 0L)
        statement.bindLong(9, entity.createdAt)
        statement.bindLong(10, entity.updatedAt)
    }
}
