/*
 * Declares the callbacks of a single feedback flow. The early steps pass the source string and the
 * chosen option refs. Submit, failure and hand-off pass one FeedbackSubmitSnapshot instead.
 */
package app.analytics3

import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot

/** Receives the steps of the feedback flow, in the order a user goes through them. */
internal interface AnalyticsSink {
    fun onFlowOpened(source: String)
    fun onCategorySelected(source: String, category: FeedbackOptionRef)
    fun onSuboptionSelected(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?)
    fun onMessageShown(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?)
    fun onSubmitClicked(snapshot: FeedbackSubmitSnapshot)
    fun onSubmitFailed(snapshot: FeedbackSubmitSnapshot, failureStage: String, failureReason: String)
    /**
     * Category and suboption are nullable here, so an abandon can be reported before any option
     * has been chosen.
     */
    fun onFlowAbandoned(
        source: String,
        category: FeedbackOptionRef?,
        suboption: FeedbackOptionRef?,
        exitStep: String,
        exitReason: String
    )
    fun onSendFeedback(snapshot: FeedbackSubmitSnapshot, handoffPath: String)
}
