package app.analytics3

import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot
import pi.logger.LogHelper

/**
 * Wraps an [AnalyticsSink] and swallows any [Exception] it throws.
 *
 * Exceptions are logged and then swallowed.
 */
class SafeAnalyticsSink(private val delegate: AnalyticsSink) : AnalyticsSink {

    /**
     * Each override forwards its arguments unchanged and in the same order to the delegate. Only
     * Exception is caught, so Errors such as OutOfMemoryError still propagate. A failure is both
     * recorded and logged under TAG and never rethrown, so a faulty sink cannot break the screen
     * that reports the event.
     */
    override fun trackEvent(eventKey: String?) {
        try { delegate.trackEvent(eventKey) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun trackCategoryOption(eventKey: String?, category: FeedbackOptionRef, option: FeedbackOptionRef?) {
        try { delegate.trackCategoryOption(eventKey, category, option) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun trackSubmitComment(snapshot: FeedbackSubmitSnapshot, userComment: String?) {
        try { delegate.trackSubmitComment(snapshot, userComment) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    /**
     * Kotlin matches overrides by position, not parameter name, so issueKey reaches the delegate
     * as its option argument.
     */
    override fun trackOption(eventKey: String?, issueKey: FeedbackOptionRef?) {
        try { delegate.trackOption(eventKey, issueKey) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun trackCategoryEvent(eventKey: String?, category: FeedbackOptionRef, option: FeedbackOptionRef?) {
        try { delegate.trackCategoryEvent(eventKey, category, option) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun trackFeedback(eventKey: String?, category: FeedbackOptionRef?, option: FeedbackOptionRef?, userComment: String?, submitStatus: String?) {
        try { delegate.trackFeedback(eventKey, category, option, userComment, submitStatus) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun trackSubmit(snapshot: FeedbackSubmitSnapshot) {
        try { delegate.trackSubmit(snapshot) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    /**
     * As in every method here, nothing is returned or retried after a failure; the event is simply
     * lost.
     */
    override fun trackSubmitResult(snapshot: FeedbackSubmitSnapshot, submitStatus: String?, errorReason: String?) {
        try { delegate.trackSubmitResult(snapshot, submitStatus, errorReason) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    companion object {
        private val TAG = LogHelper.toLogTag("SafeAnalyticsDispatcher")
    }
}
