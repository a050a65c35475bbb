/*
 * Builds the shared parameter map for feedback events with a normalized source.
 */
package app.analytics

import app.feedback.model.FeedbackOptionRef

internal object FeedbackParams {

	val knownSources=setOf("nav_drawer","rate_prompt_auto","rate_prompt_nav_drawer")

	fun buildParams(
		raw: String,
		category: FeedbackOptionRef?,
		suboption: FeedbackOptionRef?
	): LinkedHashMap<String, String> {
		//sources outside knownSources are reported as "unknown"
		val normalizedSource = raw.let {source-> source.takeIf { s->s in knownSources }?:"unknown" }
		// Source is always the first key, and the category and suboption ids follow only when
		// present; e.g. raw "settings" with no category gives {source=unknown}.
		return linkedMapOf<String, String>(
			"source" to normalizedSource
		).apply {
			category?.resName?.let {
				put("feedback_category_id", it)
			}

			suboption?.resName?.let {
				put("feedback_suboption_id", it)
			}
		}
	}
}
