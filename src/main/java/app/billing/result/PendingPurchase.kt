/*
 * Marks a product's purchase as pending; toString labels it Pending.
 */
package app.billing.result

data class PendingPurchase(val productId: String) : PurchaseResult() {
    override fun toString(): String = "Pending(productId=$productId)"
}
