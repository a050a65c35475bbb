package app.feedback.result

import app.text.TextHelper

/**
 * Prints as Failed(...) instead of the data class name; equality uses failureReason.
 */
internal data class FailedResult(val failureReason: String): TextHelper() {
    override fun toString(): String = "Failed(failureReason=$failureReason)"
}
