package app.feedback.result

import app.text.TextHelper

/**
 * Prints as Handoff(...) instead of the data class name; equality uses handoffPath.
 */
internal data class HandoffResult(val handoffPath: String): TextHelper() {
    override fun toString(): String = "Handoff(handoffPath=$handoffPath)"
}
