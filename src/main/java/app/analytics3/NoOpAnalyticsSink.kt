package app.analytics3

import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot

/** Sink whose methods do nothing. */
object NoOpAnalyticsSink : AnalyticsSink {
    /**
     * Every call returns at once and records nothing, so this can be passed wherever an
     * AnalyticsSink is required but no tracking should happen, and callers need no null checks.
     */
    override fun trackEvent(event: String?) {}
    override fun trackCategoryOption(event: String?, category: FeedbackOptionRef, option: FeedbackOptionRef?) {}
    override fun trackSubmitComment(snapshot: FeedbackSubmitSnapshot, userComment: String?) {}
    override fun trackOption(event: String?, option: FeedbackOptionRef?) {}
    override fun trackCategoryEvent(event: String?, category: FeedbackOptionRef, option: FeedbackOptionRef?) {}
    override fun trackFeedback(event: String?, category: FeedbackOptionRef?, option: FeedbackOptionRef?, userComment: String?, extra: String?) {}
    override fun trackSubmit(snapshot: FeedbackSubmitSnapshot) {}
    override fun trackSubmitResult(snapshot: FeedbackSubmitSnapshot, category: String?, issueKey: String?) {}
}
