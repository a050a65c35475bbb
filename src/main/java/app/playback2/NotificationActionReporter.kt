/*
 * Sends each notification action string as a bg_playback_notification_action analytics event keyed
 * action_type; REPORTER is one shared instance built with arity 1.
 */
package app.playback2

import app.analytics.EventManager
import kotlin.jvm.internal.Lambda

class NotificationActionReporter(arity: Int) : Lambda<Unit>(arity), (String) -> Unit {

    override fun invoke(action: String) {
        EventManager.trackEvent("bg_playback_notification_action", mapOf("action_type" to action))
    }

    companion object {
        @JvmField
        val REPORTER: NotificationActionReporter = NotificationActionReporter(1)
    }
}
