package com.lantarix.pivideoplayer.ads

import ads.AdPlacement
import ads.AdsHelper
import ads.AppOpenAdLoader
import ads.FullScreenAdListener
import app.analytics.EventManager
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.media.session.tinyDB
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import state.PlayerGlobals
import app.playback.BackgroundPlaybackState
import state.PipState
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.ui.activity.SplashActivity
import app.wrapper.RateUsConfig
import pi.logger.LogHelper
import app.playback.util.MediaHelper
import app.executors.PromptFocusUtils
import app.common.AppUtils
import java.util.concurrent.TimeUnit

// Tracks the current activity and shows the app open ad when the app comes back
// to the foreground after being in the background long enough.
@SuppressLint("StaticFieldLeak")
object AppOpenAdHelper : Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * A process-wide singleton that holds an Activity reference, hence the lint suppression. The
     * reference is dropped in onActivityDestroyed().
     */
    val TAG = LogHelper.toLogTag("AppOpenAdManager")

    val adManager = AppOpenAdLoader()

    private var currentActivity: Activity? = null

    private var backgroundTimestamp = 0L

    var isRegistered = false

    /**
     * An app open ad is considered only after at least 30 s in the background.
     */
    var backgroundTimeoutSeconds = 30L

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // drop the reference once the tracked activity is gone
        currentActivity?.let {
            // This checks the tracked activity, not the one being destroyed. The reference is
            // cleared only once the tracked activity is finishing or destroyed.
            if (!isActivityAlive(it)) currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        // if the app open ad isn't currently being displayed then use the activity.
        // that is get the reference when a new activity comes onto the front.
        if (!adManager.showing) {
            currentActivity = activity
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Read by onMoveToForeground() on the next ON_START.
        backgroundTimestamp = System.currentTimeMillis()
        LogHelper.logInfo(
            TAG,
            "onMoveToBackground() :: app moves to background"
        )
    }

    /**
     * When the app moves to foreground from background this will be triggered.
     * we can check if the [backgroundTimeoutSeconds] is elapsed and if so show the ad
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        LogHelper.logInfo(
            TAG,
            "onMoveToForeground() :: app moves to foreground from background"
        )
        // The starting value of 0 lets the first foreground after launch pass this check. Example:
        // backgrounded at t and resumed at t + 10000 ms means 10000 < 30000, so it returns.
        if (System.currentTimeMillis() - backgroundTimestamp < TimeUnit.SECONDS.toMillis(
                backgroundTimeoutSeconds.toLong()
            )
        ) {
            return
        }

        // reset the background timestamp's value
        backgroundTimestamp = 0L

        currentActivity?.let { activity ->
            // don't show the ad when the splash activity launches
            if (activity is SplashActivity) return

            // show the app open ad only in portrait mode
            if (activity.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) return

            // In dev mode the ad is never shown. Only a suppression is logged, and only when an ad
            // is ready.
            if (PipState.inPip.value == true) {
                if (adManager.isAvailable()) {
                    AppUtils.logAdSuppressed(
                        AdPlacement.appOpenPlacement.key,
                        "app_open"
                    )
                }
            } else {
                // When AppConfig is ready, the ad is never shown here either. A suppression is
                // reported only if UI ads are enabled and an ad is ready.
                if (PlayerGlobals.isPrepared) {
                    if (BackgroundPlaybackState.active.value == true) {
                        if (adManager.isAvailable()) MediaHelper.reportAdSuppressed(
                            AdPlacement.appOpenPlacement.key,
                            "app_open"
                        )
                    }
                } else {
                    // show the preloaded app open ad, or load one for the next time
                    val onAdClosed = {}
                    val applicationContext: Context = activity.applicationContext
                    // Guard order matters. Showing is checked first, so a repeated ON_START cannot
                    // show twice. Disabled ads discard the preloaded ad. A missing ad triggers a
                    // load for the next foreground.
                    if (adManager.showing) {
                        LogHelper.logInfo(TAG, "showAdIfAvailable() :: The app open ad is already showing.")
                        return
                    }
                    if (!AdsHelper.canShowAds2()) {
                        LogHelper.logInfo(TAG, "showAdIfAvailable() :: ads disabled, dropping preloaded app open ad")
                        adManager.ad = null
                        return
                    }
                    if (!adManager.isAvailable()) {
                        LogHelper.logInfo(TAG, "showAdIfAvailable() :: The app open ad is not ready yet.")
                        adManager.loadAd2(applicationContext)
                        return
                    }
                    if (activity.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                        LogHelper.logInfo(TAG, "showAdIfAvailable() :: app is not in portrait mode")
                        return
                    }
                    // On HomeActivity, a due rate prompt takes precedence and the skip is tracked.
                    if (activity is HomeActivity && PromptFocusUtils.shouldShowRatePrompt(activity)) {
                        LogHelper.logInfo(
                            TAG,
                            "showAdIfAvailable() :: rate prompt effectively due — skipping app open ad"
                        )
                        EventManager.trackAdSkipped(adManager.placement.key, "app_open")
                        return
                    }
                    LogHelper.logInfo(TAG, "showAdIfAvailable() :: Will show app open ad now.")
                    adManager.ad?.fullScreenContentCallback =
                        FullScreenAdListener(adManager, onAdClosed, applicationContext)
                    // Set before show(), so onActivityStarted() keeps the app's activity as
                    // currentActivity while the ad is on screen.
                    adManager.showing = true
                    adManager.ad?.show(activity)
                }
            }
        }
    }

    /**
     * All three conditions must hold. The count is compared with >=. With a threshold of 3, the ad
     * shows from the third app open onward. A threshold of 0 means every open qualifies.
     */
    fun shouldShowStartupAd(): Boolean {
        // the app open ad must be enabled in the remote config
        if (!RateUsConfig.getBoolean("show_app_open_ad")) return false

        // ads must be allowed at all
        if (!AdsHelper.canShowAds2()) return false

        // show the ad only from the configured app open count onwards
        if (tinyDB.preferences
                .getInt("app_open_count", 0) >= RateUsConfig.getInt(
                "app_open_ad_starting_app_open_count"
            )
        ) return true
        return false
    }

    fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }
}
