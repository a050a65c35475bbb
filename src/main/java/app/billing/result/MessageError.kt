/*
 * Holds a failure's message; toString prints it under the label Error.
 */
package app.billing.result

data class MessageError(val message: String) : FailureResult() {
    override fun toString(): String = "Error(message=$message)"
}
