/*
 * Reports played minutes to EventManager under valToSum and, when allowed, to Firebase as
 * total_app_playing_time.
 */
package app.analytics

import android.os.Bundle
import android.support.v4.media.session.PrefsHolder

class PlayingTimeEvent(private val playedMinutes: Double) : () -> Unit {
    override fun invoke() {
        EventManager.logEvent(
            "total_app_playing_time",
            mapOf("valToSum" to playedMinutes)
        )

        // A missing privacy_pref counts as true, so Firebase logging runs unless the preference is
        // set to false. Exceptions from that logging are caught and printed.
        if (PrefsHolder.tinyDB.preferences.getBoolean("privacy_pref", true)) {
            try {
                val params = Bundle().apply { putDouble("value", playedMinutes) }
                AnalyticsHelper.mFirebaseAnalytics.logEvent("total_app_playing_time", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
