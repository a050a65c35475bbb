package app.billing2

/**
 * What the screens ask of billing: whether a product is paid for, and a restore from Play.
 */
interface BillingManager {
    /** True only while Play has reported the product as PURCHASED. */
    fun isProductSupported(productId: String): Boolean

    /** Queries Play for the user's purchases; answers RestoreOutcome or MessageError. */
    suspend fun restorePurchases2(productId: String?): Any
}
