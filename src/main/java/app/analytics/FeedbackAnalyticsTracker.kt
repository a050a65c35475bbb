/*
 * Turns each step of the feedback flow into an analytics event. Every callback builds its
 * parameters with FeedbackParams.buildParams, adds keys for that step, and passes the named event
 * to EventManager.logAnalyticsEvent. The final send step is the exception: it sends a
 * send_feedback event through EventManager.trackLinkedEvent, carrying option texts and device
 * details instead of the option ids.
 */
package app.analytics

import android.os.Build
import app.feedback.model.FeedbackOptionRef
import app.feedback.model.FeedbackSubmitSnapshot
import app.analytics3.AnalyticsSink
import app.analytics.CustomEventLogger as AnalyticsEvent
import java.util.Locale

internal object FeedbackAnalyticsTracker : AnalyticsSink {

	override fun onFlowOpened(source: String) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_flow_opened",
				FeedbackParams.buildParams(source, null, null).toMap(),
				1
			)
		)
	}

	override fun onCategorySelected(source: String, category: FeedbackOptionRef) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_category_selected",
				FeedbackParams.buildParams(source, category, null).toMap(),
				1
			)
		)
	}

	/**
	 * A null suboption simply leaves feedback_suboption_id out of the params.
	 */
	override fun onSuboptionSelected(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_suboption_selected",
				FeedbackParams.buildParams(source, category, suboption).toMap(),
				1
			)
		)
	}

	override fun onMessageShown(source: String, category: FeedbackOptionRef, suboption: FeedbackOptionRef?) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_message_shown",
				FeedbackParams.buildParams(source, category, suboption).toMap(),
				1
			)
		)
	}

	override fun onSubmitClicked(snapshot: FeedbackSubmitSnapshot) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_submit_clicked",
				FeedbackParams.buildParams(
					snapshot.source,
					snapshot.category,
					snapshot.suboption
				).apply {
					// Added after source and the option ids, so the linked map keeps it last;
					// toMap copies the entries in that order.
					put("has_message", snapshot.hasMessage.toString())
				}.toMap(),
				1
			)
		)
	}

	override fun onSubmitFailed(
		snapshot: FeedbackSubmitSnapshot,
		failureStage: String,
		failureReason: String
	) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_submit_failed",
				FeedbackParams.buildParams(
					snapshot.source,
					snapshot.category,
					snapshot.suboption
				).apply {
					put("failure_stage", failureStage)
					put("failure_reason", failureReason)
				}.toMap(),
				1
			)
		)
	}

	/**
	 * Category and suboption may both be null; the event then carries only source, exit_step and
	 * exit_reason.
	 */
	override fun onFlowAbandoned(
		source: String,
		category: FeedbackOptionRef?,
		suboption: FeedbackOptionRef?,
		exitStep: String,
		exitReason: String
	) {
		EventManager.logAnalyticsEvent(
			AnalyticsEvent(
				"feedback_flow_abandoned",
				FeedbackParams.buildParams(
					source,
					category,
					suboption
				).apply {
					put("exit_step", exitStep)
					put("exit_reason", exitReason)
				}.toMap(),
				1
			)
		)
	}

	override fun onSendFeedback(
		snapshot: FeedbackSubmitSnapshot,
		handoffPath: String
	) {
		// This event uses the options' hintText rather than the resName ids the other events send;
		// a missing suboption becomes "NA".
		val firstOption = snapshot.category.hintText
		val secondOption = snapshot.suboption?.hintText ?: "NA"
		// Same source normalization as FeedbackParams.buildParams: any value outside knownSources
		// is sent as "unknown".
		val source = snapshot.source.takeIf {source-> source in FeedbackParams.knownSources } ?: "unknown"
		val ostVersion = Build.VERSION.SDK_INT.toString()
		val deviceLocale = Locale.getDefault().toString()
		val deviceName = EventManager.getDeviceName()
		val isInternetAvailable = EventManager.getNetworkStatus()
		// The map is built here directly, so it carries none of the feedback_category_id or
		// feedback_suboption_id keys the other events get.
		EventManager.trackLinkedEvent(
			"send_feedback", mapOf(
				"firstOption" to firstOption,
				"secondOption" to secondOption,
				"os_version" to ostVersion,
				"current_version_code" to "24100",
				"device_locale" to deviceLocale,
				"device_name" to deviceName,
				"source" to source,
				"handoff_path" to handoffPath,
				"is_internet_available" to isInternetAvailable
			)
		)
	}
}
