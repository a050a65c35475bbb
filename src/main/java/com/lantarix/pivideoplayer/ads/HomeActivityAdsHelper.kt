/*
 * Decides, each time HomeActivity starts, whether to show the cached interstitial, and separately
 * loads a one-time exit banner. onActivityStart first computes whether the interstitial may be
 * shown, from ad permission, load state, staleness, the suppression flags and play-time
 * thresholds. It then takes the first matching branch: picture-in-picture, a prepared player, a
 * due rate prompt or an actual show. When nothing is shown, an ad older than 55 minutes is
 * discarded and reloaded through invalidateCachedAd and requestLoad. On destroy it unregisters
 * from InterstitialLoadTrigger and AdsSdkInitManager and drops the interstitial manager, so later
 * requestLoad calls skip.
 */
package com.lantarix.pivideoplayer.ads

import ads.AdLoadListener
import ads.AdLoadTask
import ads.AdNetwork
import ads.AdPlacement
import ads.AdsHelper
import ads.AdsSdkInitManager
import ads.AdsTask
import ads.InterstitialLoadTrigger
import android.view.View
import app.analytics.EventManager
import app.common.AppUtils
import app.executors.PromptFocusUtils
import app.listeners.HomeActivityAction
import app.playback.util.MediaHelper
import state.PlayerGlobals
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import appglobals.AppGlobals
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import app.wrapper.RateUsConfig as ConfigValues
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pi.logger.LogHelper as Logger
import app.playback.BackgroundPlaybackState
import state.PipState
import util.PlaybackStats

/**
 * Manages the interstitial and exit banner ads shown on [HomeActivity].
 */
class HomeActivityAdsHelper(val activity: HomeActivity) : LifecycleObserver {

    // ── State ─────────────────────────────────────────────────────────────

    var homeBannerAdManager: BannerRectangularAdManager? = null
    /**
     * Replaced by each showExitAdIfEligible call that passes its checks; the previous manager is
     * simply overwritten.
     */
    var exitBannerAdManager: BannerRectangularAdManager? = null
    var pendingJob: Job? = null
    /**
     * Set only from the exit banner's onAdLoaded, so every start keeps requesting a new exit
     * banner until one actually loads.
     */
    var exitAdDone = false
    var interstitialAdManager: InterstitialAdManager? = null
    var interstitialLoaded = false
    var adInflated = false // Guard: prevents inflating the same ad twice within a session.

    val logTag = Logger.makeTag("HomeActivityAdsHelper")
    val mainHandler = Handler(Looper.getMainLooper())
    val adMaxLoadAttempts = 3
    val oneMinuteMillis = 60_000L
    val maxRetries = 3
    /**
     * 55 × 60 × 1000 = 3,300,000 ms; an ad whose age is at or above this is treated as stale.
     */
    val staleAdThresholdMillis = 55 * 60 * 1000L

    /**
     * The precise elapsedRealtime when the ad was successfully loaded.
     * Null when no ad is loaded.
     */
    var adLoadedAtMillis: Long? = null

    val exitAdShowTimeSec = ConfigValues.getInt("exit_ad_show_time_in_sec")
    val interstitialShowTimeSec = ConfigValues.getInt("interstitial_ad_show_time_in_sec")
    /**
     * Integer division: a show time of 300 s requires 60 s of the current video, and a show time
     * of 7 s requires 1 s.
     */
    val videoPlayedThresholdSec = interstitialShowTimeSec / 5
    val adPlacement = AdPlacement.homeInterstitial
    /**
     * Set by requestLoad just before loading starts; while it is true, further requestLoad calls
     * return early.
     */
    var loadInFlight = false

    /**
     * Kept as a property so that onActivityDestroy removes this same instance from
     * AdsSdkInitManager.listeners. A new instance would not match.
     */
    val loadAdsAction = AdsTask(this, 0)
    val retryLoadAction = AdsTask(this, 1)

    // ── Public API ────────────────────────────────────────────────────────

    /** Drops the cached interstitial and, if asked, requests a fresh load. */
    fun invalidateCachedAd(reason: String, reload: Boolean) {
        Logger.info(logTag, "invalidateCachedAd() :: reason=$reason, reload=$reload")
        // Destroys the ad object before the flags are cleared; the safe call makes this a no-op
        // once onActivityDestroy has nulled the manager.
        interstitialAdManager?.destroyAdObject()
        interstitialLoaded = false
        adLoadedAtMillis = null
        // The reload goes through every requestLoad guard, so it is still skipped when the slot is
        // disabled, a load is in flight or the manager is null.
        if (reload) requestLoad(reason)
    }

    /** Shows the exit sheet with the loaded exit ad (HomeActivityAction kind 0); true once it is shown. */
    fun isExitAdDone(): Boolean = HomeActivityAction(activity, 0).invoke() as Boolean

    /** Shows the exit banner ad once, when enabled and the session play time is long enough. */
    fun showExitAdIfEligible() {
        if (exitAdDone) return
        // For example, with exit_ad_show_time_in_sec at 120 and 90 s played this session, no
        // banner is requested on this start.
        if (ConfigValues.getBoolean("show_home_activity_exit_ad") &&
            AdsSdkInitManager.sdkInitialized.get() && // ensure SDK initialized
            PlaybackStats.currentAppSessionPlayedTimeInSec >= exitAdShowTimeSec
        ) {
            val exitPlacement = AdPlacement.homeExitRectangle
            // Only a successful load changes state, so a failed banner leaves exitAdDone false and
            // the next start tries again.
            val manager = BannerRectangularAdManager(exitPlacement, activity, object : AdLoadListener {
                override fun onAdLoaded() {
                    exitAdDone = true
                }
                override fun onAdViewReady(view: View) {}
                override fun onAdFailed() {}
            })
            exitBannerAdManager = manager
            manager.loadAd()
        }
    }


    /** Starts loading the interstitial unless it is disabled, loaded, loading or not yet created. */
    fun requestLoad(source: String) {
        // The guards run in a fixed order, and the first that applies decides the logged skip
        // reason.
        if (AppGlobals.interstitialSlotDisabled) {
            Logger.info(logTag, "requestLoad() :: $source skipped — slot disabled")
            return
        }
        if (interstitialLoaded) {
            Logger.debug(
                logTag,
                "requestLoad() :: $source skipped — ad already loaded"
            )
            return
        }
        if (loadInFlight) {
            Logger.debug(
                logTag,
                "requestLoad() :: $source skipped — load already in flight"
            )
            return
        }
        val ad = interstitialAdManager
        if (ad == null) {
            Logger.debug(
                logTag,
                "requestLoad() :: $source skipped — manager not yet created (SDK not ready)"
            )
            return
        }
        // Set before loadAd so that a requestLoad arriving while the load runs is skipped rather
        // than starting a second load.
        loadInFlight = true
        Logger.info(logTag, "requestLoad() :: $source — starting load")
        ad.loadAd()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        // Only clear the registered helper if it is still this one.
        synchronized(InterstitialLoadTrigger.INSTANCE) {
            // Compared by identity under the trigger's lock, so a newer helper that has already
            // registered is left in place.
            val current = InterstitialLoadTrigger.activityRef?.get()
            if (current === this) {
                Logger.debug(InterstitialLoadTrigger.TAG, "unregister() :: clearing ref for helper=$this")
                InterstitialLoadTrigger.activityRef = null
            } else {
                Logger.debug(InterstitialLoadTrigger.TAG, "unregister() :: ignored, current ref ($current) != incoming ($this)")
            }
        }
        Logger.info(logTag, "onActivityDestroy() :: removing loadAdsAction from AdsSDKInitManager listeners")
        // Removal matches this exact loadAdsAction instance.
        AdsSdkInitManager.listeners.remove(loadAdsAction)
        // A null token clears every pending callback and message on this helper's own handler.
        mainHandler.removeCallbacksAndMessages(null)
        // With the manager gone, requestLoad and onActivityStart's show path both stop early.
        interstitialAdManager = null
        activity.lifecycle.removeObserver(this)
    }

    /**
     * Runs on every ON_START, so the decision below is re-evaluated whenever the activity becomes
     * visible again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        Logger.info(logTag, "onActivityStart() :: currentAppSessionPlayedTimeInSec = ${PlaybackStats.currentAppSessionPlayedTimeInSec}")
        Logger.info(logTag, "onActivityStart() :: currentVideoPlayedTimeInSec = ${PlaybackStats.currentVideoPlayedTimeInSec}")

        // Example: with a 300 s show time, this needs at least 300 s played this session and 60 s
        // of the current video. An ad loaded 56 min ago (3,360,000 ≥ 3,300,000 ms) makes this
        // false.
        val willInflate =
            AdsHelper.canShowAds2() && interstitialLoaded &&
                    adLoadedAtMillis.let { loadedAt ->
                        // A loaded ad that has gone stale is never inflated.
                        loadedAt == null ||
                                !(interstitialLoaded && SystemClock.elapsedRealtime() - loadedAt >= staleAdThresholdMillis)
                    } &&
                    !AppGlobals.adsSuppressed && !adInflated &&
                    !AppGlobals.interstitialSlotDisabled &&
                    PlaybackStats.currentAppSessionPlayedTimeInSec >= interstitialShowTimeSec &&
                    PlaybackStats.currentVideoPlayedTimeInSec >= videoPlayedThresholdSec

        // In picture-in-picture mode nothing is inflated and the stale check is skipped;
        // suppression is only logged if the ad would otherwise have been shown.
        if (PipState.inPip.value == true) {
            if (willInflate) {
                AppUtils.logAdSuppressed(AdPlacement.homeInterstitial.key, "interstitial")
            }
            if (AdsHelper.canShowAds2()) {
                showExitAdIfEligible()
            }
            return
        }

        // While the player is prepared, suppression is reported only when background playback is
        // also active; otherwise the ad is held silently.
        if (PlayerGlobals.isPrepared) {
            if (willInflate && BackgroundPlaybackState.active.value == true) {
                MediaHelper.reportAdSuppressed(AdPlacement.homeInterstitial.key, "interstitial")
            }
            if (AdsHelper.canShowAds2()) {
                showExitAdIfEligible()
            }
            return
        }

        // A due rate prompt takes precedence over the interstitial; the skip is tracked and the ad
        // stays cached.
        if (willInflate && PromptFocusUtils.shouldShowRatePrompt(activity)) {
            EventManager.trackAdSkipped(AdPlacement.homeInterstitial.key, "interstitial")
            if (AdsHelper.canShowAds2()) {
                showExitAdIfEligible()
            }
            return
        }

        if (willInflate) {
            val ad = interstitialAdManager ?: return
            // Marked before the alive and null checks, so those failure paths also consume this
            // session's one inflation.
            adInflated = true
            val hostActivity = ad.activity

            Logger.info(
                ad.logTag2,
                "inflateAd() :: Attempting to inflate ad. activity isAliveAndRunning=${ad.isActivityAlive(hostActivity)}, adObject=${ad.adObject}"
            )

            // Returns without calling adCallback, so no failure handling runs for this case.
            if (!ad.isActivityAlive(hostActivity)) {
                Logger.warn(
                    ad.logTag2,
                    "inflateAd() :: activity not alive — skipping, no recovery fired."
                )
                return
            }

            if (ad.adObject == null) {
                Logger.error(
                    ad.logTag2,
                    "inflateAd() :: adObject is null — firing onShowFailure(UNKNOWN, null_ad)"
                )
                ad.adCallback.onAdShowFailed(
                    AdNetwork.UNKNOWN,
                    "null_ad"
                )
                return
            }

            // Launched on the manager's scope; this start then returns without requesting the exit
            // banner.
            ad.mainScope.launch {
                ad.showAd()
            }
            return
        }

        // Stale ad check runs whenever no ad is being inflated
        val loadedAt = adLoadedAtMillis
        // Reached only when willInflate was false, so an eligible but stale ad is discarded here
        // instead of shown.
        if (loadedAt != null) {
            val currentTime = SystemClock.elapsedRealtime()
            val age = currentTime - loadedAt
            if (interstitialLoaded && age >= staleAdThresholdMillis) {
                // Compute age in minutes for analytics
                val adLoadedAtMillisLocal = adLoadedAtMillis
                if (adLoadedAtMillisLocal != null) {
                    // Whole minutes are counted: for example, 3,330,000 ms becomes 55.
                    val ageMins = ((SystemClock.elapsedRealtime() - adLoadedAtMillisLocal) / 60000).toInt()
                    Logger.info(logTag, "checkAndDiscardStaleInterstitialIfNeeded() :: discarding stale ad (age=${ageMins}min)")
                    // Posted through EventManager with the placement and the age in minutes before
                    // the ad is destroyed.
                    EventManager.launch(AdLoadTask(adPlacement, ageMins, 2))
                    invalidateCachedAd(
                        reason = "expiry_detected",
                        reload = true
                    )
                }
            }
        }

        // Exit ad
        if (AdsHelper.canShowAds2()) {
            // Each earlier branch also ends with this check, except the path that actually shows
            // the interstitial.
            showExitAdIfEligible()
        }
    }
}
