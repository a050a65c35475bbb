/*
 * Implements every AnalyticsSink callback with an empty body, so events passed to it are dropped
 * with no effect or output. It can fill any place that needs a sink when no events should be
 * recorded.
 */
package app.analytics3

import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot

/** Sink whose methods do nothing. */
internal object NoOpAnalyticsSink : AnalyticsSink {
    override fun onFlowOpened(source: String) {}
    override fun onSuboptionSelected(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {}
    /**
     * Like every other method here, it ignores all its arguments, including the snapshot and
     * handoff path.
     */
    override fun onSendFeedback(snapshot: FeedbackSubmitSnapshot, handoffPath: String) {}
    override fun onCategorySelected(source: String, category: FeedbackOptionRef) {}
    override fun onMessageShown(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {}
    override fun onFlowAbandoned(source: String, category: FeedbackOptionRef?, suboption: FeedbackOptionRef?, exitStep: String, exitReason: String) {}
    override fun onSubmitClicked(snapshot: FeedbackSubmitSnapshot) {}
    override fun onSubmitFailed(snapshot: FeedbackSubmitSnapshot, failureStage: String, failureReason: String) {}
}
