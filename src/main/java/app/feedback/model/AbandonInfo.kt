/*
 * Holds the step the user exited on and the category and suboption picked, if any.
 */
package app.feedback.model

data class AbandonInfo(
    val exitStep: String,
    val category: FeedbackOptionRef?,
    val suboption: FeedbackOptionRef?,
)
