/*
 * Marks a product's purchase as successful; toString labels it Success.
 */
package app.billing.result

data class SuccessPurchase(val productId: String) : PurchaseResult() {
    override fun toString(): String = "Success(productId=$productId)"
}
