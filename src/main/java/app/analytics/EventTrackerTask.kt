/*
 * Logs a named event to EventManager and AnalyticsHelper, and the argument order of the public
 * constructor chooses the mode. Mode 0 copies the parameters, adds whether the internet connection
 * is validated and sends them with a true flag. Mode 1 sends the parameters unchanged with a false
 * flag.
 */
package app.analytics

import network.NetworkUtils
import com.lantarix.pivideoplayer.helpers.AppExecutors

class EventTrackerTask private constructor(
    private val mode: Int,
    private val eventName: String,
    private val params: Map<String, String?>
) : () -> Unit {
    // mode 0: adds is_internet_validated before logging
    constructor(params: Map<String, String?>, eventName: String) : this(0, eventName, params)

    // mode 1: logs the params as given
    constructor(eventName: String, params: Map<String, String?>) : this(1, eventName, params)

    override fun invoke() {
        when (mode) {
            0 -> {
                val isNotRoaming = NetworkUtils.isInternetValidated(AppExecutors.getAppContext())
                // Copying into a new LinkedHashMap leaves the caller's map untouched. An existing
                // is_internet_validated entry is overwritten.
                val modifiedParams = LinkedHashMap(params).apply {
                    put("is_internet_validated", isNotRoaming)
                }
                EventManager.logEvent(eventName, modifiedParams)
                AnalyticsHelper.logAnalyticsEvent(eventName, modifiedParams, true)
            }
            else -> {
                EventManager.logEvent(eventName, params)
                AnalyticsHelper.logAnalyticsEvent(eventName, params, false)
            }
        }
    }
}
