/*
 * Emits screen and session analytics events chosen by an integer mode, and the companion object
 * holds shared instances so one object serves each mode. Modes 0 and 2 gather usage figures from
 * preferences, the video database, playback stats and install age into a string map for
 * EventManager.trackEvent. Modes 1 and 3 send a parameterless event to both EventManager and
 * AnalyticsHelper. Modes 4 and 5, and any other value, do nothing.
 */
package app.analytics

import ads.AdsHelper
import android.support.v4.media.session.PrefsHolder
import util.PlaybackStats
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.AppExecutors
import java.util.Locale

class AnalyticsScreenEvent(private val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // This is the only mode here that sets EventManager.sessionFlag, and it does so after
            // ads_started is tracked.
            0 -> {
                // ads_started aggregate: 6 params
                val props = buildMap<String, String> {
                    // A missing app_open_count preference is reported as "0".
                    put("app_open_count", PrefsHolder.tinyDB.preferences.getInt("app_open_count", 0).toString())
                    // A null database counts as zero videos rather than throwing.
                    put("videos_count", (VideoFileRemover.database?.videos ?: emptyList()).size.toString())
                    put("current_version_code", "24100")
                    put("total_played_minutes", (PlaybackStats.totalPlayingTime / 60).toString())
                    put("total_videos_played", PlaybackStats.totalVideosPlayed.toString())
                    put("day_", EventManager.getDaysSinceInstall(AppExecutors.getAppContext()).toString())
                }
                EventManager.trackEvent("ads_started", props)
                EventManager.sessionFlag = true
            }
            1 -> {
                EventManager.logEvent("directory_activity_viewed", emptyMap())
                AnalyticsHelper.logEvent("directory_activity_viewed")
            }
            2 -> {
                // home_activity_viewed aggregate: 10 params
                val props = buildMap<String, String> {
                    put("app_open_count", PrefsHolder.tinyDB.preferences.getInt("app_open_count", 0).toString())
                    put("videos_count", (VideoFileRemover.database?.videos ?: emptyList()).size.toString())
                    put("current_version_code", "24100")
                    put("total_played_minutes", (PlaybackStats.totalPlayingTime / 60).toString())
                    put("total_videos_played", PlaybackStats.totalVideosPlayed.toString())
                    put("theme", PrefsHolder.theme())
                    // ads_status records whether AdsHelper.canShowAds2 allows ads at the moment
                    // the screen is viewed.
                    put("ads_status", if (AdsHelper.canShowAds2()) "ADS_SHOWING" else "ADS_NOT_SHOWING")
                    put("day_", EventManager.getDaysSinceInstall(AppExecutors.getAppContext()).toString())
                    put("device_locale", Locale.getDefault().toString())
                    put("device_name", EventManager.getDeviceName())
                }
                EventManager.trackEvent("home_activity_viewed", props)
                // Besides the event, the current theme and the default tab are also passed to
                // EventManager.recordTitleAndUrl, under theme and first_home_tab.
                EventManager.recordTitleAndUrl("theme", PrefsHolder.theme())
                val context = AppExecutors.getAppContext()
                val key = context.getString(R.string.pref_default_tab_key)
                val defaultTab = context.getString(R.string.pref_default_tab_not_set_value)
                val tabValue = PrefsHolder.tinyDB.preferences.getString(key, defaultTab)
                // An empty stored tab value falls back to the not-set default string, so an empty
                // stored tab is reported as that default.
                val currentDefaultTab = if (tabValue != "") tabValue else defaultTab
                EventManager.recordTitleAndUrl("first_home_tab", currentDefaultTab!!)
            }
            3 -> {
                EventManager.logEvent("videolist_activity_viewed", emptyMap())
                AnalyticsHelper.logEvent("videolist_activity_viewed")
            }
            // 4: noOp — nothing to emit
            // 5: fallback — nothing to emit
        }
    }

    /**
     * Instances carry only a mode, so these six shared objects cover every mode handled here; noOp
     * and fallback run nothing.
     */
    companion object {
        // Shared instances for singleton states (no captured state; one instance suffices)
        @JvmField val adsStarted = AnalyticsScreenEvent(0)
        @JvmField val directoryViewed = AnalyticsScreenEvent(1)
        @JvmField val homeViewed = AnalyticsScreenEvent(2)
        @JvmField val videoListViewed = AnalyticsScreenEvent(3)
        @JvmField val noOp = AnalyticsScreenEvent(4)
        @JvmField val fallback = AnalyticsScreenEvent(5)
    }
}
