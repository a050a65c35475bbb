/*
 * Wraps a failure reason string, and toString prints it as Failed(...).
 */
package app.feedback.result

internal data class FailedResult(val failureReason: String) {
    override fun toString(): String = "Failed(failureReason=$failureReason)"
}
