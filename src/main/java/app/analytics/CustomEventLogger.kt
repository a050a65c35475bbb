/*
 * Forwards one named event with its parameters to EventManager and to AnalyticsHelper. Mode 0
 * passes true as the last argument to AnalyticsHelper.logAnalyticsEvent, and any other mode passes
 * false.
 */
package app.analytics

class CustomEventLogger(
    private val eventName: String,
    private val params: Map<String, Any?>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        // Firebase takes the values as text.
        val textParams = params.mapValues { it.value?.toString() }
        when (mode) {
            0 -> {
                EventManager.logEvent(eventName, params)
                AnalyticsHelper.logAnalyticsEvent(eventName, textParams, true)
            }
            else -> {
                EventManager.logEvent(eventName, params)
                AnalyticsHelper.logAnalyticsEvent(eventName, textParams, false)
            }
        }
    }
}
