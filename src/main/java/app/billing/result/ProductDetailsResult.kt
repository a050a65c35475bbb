/*
 * Holds a product-details query outcome, by default successful with response code zero and no
 * debug message.
 */
package app.billing.result

data class ProductDetailsResult(
    val success: Boolean = true,
    val responseCode: Int = 0,
    val debugMessage: String? = null
) {
    override fun toString(): String =
        "QueryProductDetailsResult(success=$success, responseCode=$responseCode, debugMessage=$debugMessage)"
}
