package app.analytics

class CustomEventLogger(
    private val eventName: String,
    private val params: Map<String, Any>?,
    private val mode: Int
) : () -> Unit {
    /**
     * Mode 0 passes true to logAnalyticsEvent and other modes pass false. EventManager gets the
     * same call either way.
     */
    override fun invoke() {
        when (mode) {
            0 -> {
                EventManager.logEvent(eventName, params)
                AnalyticsHelper.logAnalyticsEvent(eventName, params, true)
            }
            else -> {
                EventManager.logEvent(eventName, params)
                AnalyticsHelper.logAnalyticsEvent(eventName, params, false)
            }
        }
    }
}
