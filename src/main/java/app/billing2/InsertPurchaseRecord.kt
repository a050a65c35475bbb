/*
 * Stores the product id with the current time in milliseconds. Nothing is written while the
 * database is null.
 */
package app.billing2

class InsertPurchaseRecord(
    private val manager: BillingManagerImpl,
    private val productId: String
) {
    suspend operator fun invoke() {
        manager.database?.purchaseDao()?.insertPurchase(productId, System.currentTimeMillis())
    }
}
