/*
 * A purchase failure with a message plus response and sub-response codes, printed under the label
 * Error.
 */
package app.billing.result

data class ResponseError(
    val message: String,
    val responseCode: Int,
    val subResponseCode: Int
) : PurchaseResult() {
    override fun toString(): String =
        "Error(message=$message, responseCode=$responseCode, subResponseCode=$subResponseCode)"
}
