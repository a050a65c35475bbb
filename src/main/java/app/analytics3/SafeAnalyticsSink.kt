/*
 * Forwards each AnalyticsSink callback, with its arguments unchanged, to the wrapped delegate. Any
 * Exception the delegate throws is reported twice through LogHelper, first as a recorded exception
 * and then as an error log under TAG. It is then not rethrown, so a failing sink cannot break the
 * caller. Throwables that are not Exceptions, such as Errors, are not caught and still propagate.
 * Every method has the same try/catch shape, so a new callback added to AnalyticsSink should copy
 * it.
 */
package app.analytics3

import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot
import pi.logger.LogHelper

/**
 * Wraps an [AnalyticsSink] and swallows any [Exception] it throws.
 *
 * Exceptions are logged and then swallowed.
 */
internal class SafeAnalyticsSink(private val delegate: AnalyticsSink) : AnalyticsSink {

    override fun onFlowOpened(source: String) {
        // The callback returns normally whether or not the delegate threw, so the caller cannot
        // tell that the event was lost.
        try { delegate.onFlowOpened(source) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onSuboptionSelected(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {
        try { delegate.onSuboptionSelected(source, category, suboption) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onSendFeedback(snapshot: FeedbackSubmitSnapshot, handoffPath: String) {
        try { delegate.onSendFeedback(snapshot, handoffPath) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onCategorySelected(source: String, category: FeedbackOptionRef) {
        try { delegate.onCategorySelected(source, category) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onMessageShown(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {
        try { delegate.onMessageShown(source, category, suboption) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onFlowAbandoned(source: String, category: FeedbackOptionRef?, suboption: FeedbackOptionRef?, exitStep: String, exitReason: String) {
        try { delegate.onFlowAbandoned(source, category, suboption, exitStep, exitReason) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onSubmitClicked(snapshot: FeedbackSubmitSnapshot) {
        try { delegate.onSubmitClicked(snapshot) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    override fun onSubmitFailed(snapshot: FeedbackSubmitSnapshot, failureStage: String, failureReason: String) {
        try { delegate.onSubmitFailed(snapshot, failureStage, failureReason) } catch (e: Exception) {
            LogHelper.recordException(e)
            LogHelper.logError(e, TAG, "analytics sink threw; swallowed")
        }
    }

    companion object {
        /**
         * The tag text differs from the class name, so log searches must use this string.
         */
        private val TAG = LogHelper.toLogTag("SafeAnalyticsDispatcher")
    }
}
