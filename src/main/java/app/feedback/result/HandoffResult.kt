/*
 * Wraps a handoff path string, and toString prints it as Handoff(...).
 */
package app.feedback.result

internal data class HandoffResult(val handoffPath: String) {
    override fun toString(): String = "Handoff(handoffPath=$handoffPath)"
}
