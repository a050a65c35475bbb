/*
 * Loads one ad placement through a waterfall of mediated networks and ties that work to the
 * activity's lifecycle. loadAd starts at step 0, and a subclass's loadAdInternal requests that
 * step. onAdLoadError and onAdDisplayError then move on to the next step, or they release the ad
 * and tell the callback once the list is spent, the activity is stopped or the activity is dying.
 * The loaded ad is held untyped in adObject, and setAdObject and destroyAdObject release it
 * according to its SDK type. Banner placements get a refresh timer that reruns loadAd; stop clears
 * it and destroy cancels the coroutine scopes.
 */
package com.lantarix.pivideoplayer.ads

import ads.AdConfigLookup
import ads.AdLoadListener
import ads.AdPlacement2
import ads.AdSize2
import app.analytics.EventManager
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.tinyDB
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import app.wrapper.RateUsConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pi.logger.LogHelper

abstract class AbstractAdManager(
    @JvmField val adPlacement: AdPlacement2,
    @JvmField val activity: AppCompatActivity,
    @JvmField val callback: AdLoadListener
) : LifecycleObserver {

    protected val logTag: String = LogHelper.toLogTag("AbstractAdManager")

    /**
     * Both scopes share this job, so cancelling it in destroy stops work in both; being a
     * SupervisorJob, one failing child does not cancel the others.
     */
    private val job = SupervisorJob()
    val mainScope = CoroutineScope(Dispatchers.Main + job)
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Holds the loaded ad of whatever SDK type the subclass produced; assigning through
     * setAdObject releases the previous ad first.
     */
    @JvmField
    var adObject: Any? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Refresh delay in milliseconds, set once in init from the placement type; -1 means the
     * placement never refreshes.
     */
    private var refreshIntervalMs = -1

    // Reloads the ad when the refresh timer fires
    private val refreshRunnable = Runnable {
        loadAd()
    }

    /**
     * Arms one pending reload after refreshIntervalMs. All callbacks and messages on mainHandler
     * are removed first, so repeated calls never stack timers. For an AppLovin banner no timer is
     * set at all while the remote flag is off.
     */
    fun scheduleRefreshTimer() {
        mainHandler.removeCallbacksAndMessages(null)

        if (refreshIntervalMs != -1) {
            when (adObject) {
                is MaxAdView -> {
                    // Check if we should refresh applovin banner ads
                    if (!RateUsConfig.getBoolean("should_refresh_applovin_banner_ads")) {
                        return // Don't schedule refresh if config is false
                    }
                }
            }
            
            mainHandler.postDelayed(refreshRunnable, refreshIntervalMs.toLong())
            LogHelper.logVerbose(
                logTag,
                "checkAndStartAdRefreshTimer() :: refresh timer set for $adPlacement"
            )
        }
    }

    var lastLoadStartTime = 0L
    var lastEventTime = 0L
    /**
     * Ordered waterfall of network names for this placement, or an empty list when the lookup has
     * none; with an empty list the first error goes straight to the callback, since 0 < -1 fails.
     */
    @JvmField val networkNames = AdConfigLookup.getAdUnitIds(adPlacement) ?: emptyList()
    @JvmField val extraParams = AdConfigLookup.getAdUnitIdsMap(adPlacement)

    /**
     * Counts every load and display error over this manager's life and is reported once, in
     * destroy.
     */
    var retryCount = 0

    /**
     * Registering here lets start, stop and destroy follow the activity; destroy removes the
     * observer again.
     */
    init {
        activity.lifecycle.addObserver(this)
        // This when is exhaustive over AdSize2, so a new type will not compile until it is given an
        // interval here.
        refreshIntervalMs = when (adPlacement.type) {
            // Example: with a config value of 30000, a shown banner reloads 30 seconds after each
            // scheduleRefreshTimer call.
            AdSize2.BANNER -> RateUsConfig.getInt("banner_shaped_ads_refresh_time_in_ms")
            AdSize2.RECTANGLE, AdSize2.INTERSTITIAL, AdSize2.APP_OPEN -> -1
        }
    }

    /**
     * Reports connectivity and the retry count, then cancels both scopes, releases the ad and
     * unregisters. The retry count is copied to a local before it is handed to the submitted
     * block.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        LogHelper.logVerbose(logTag, "destroy() :: AdManager's activity destroyed for $adPlacement")
        val connectivityManager =
            activity.applicationContext.getSystemService("connectivity") as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        val retries = retryCount
        EventManager.submit {
            EventManager.trackAdLoaded(adPlacement, isConnected, retries)
        }
        // After this, runOnMainThread calls from background threads no longer run their block,
        // because mainScope is cancelled.
        job.cancel()
        destroyAdObject()
        activity.lifecycle.removeObserver(this)
    }

    /**
     * Destroys the ad object and sets it to null
     */
    fun destroyAdObject() {
        // Each SDK type needs its own teardown: views are detached from their parent before
        // destroy, listeners are cleared, and an AdMob InterstitialAd only has its callbacks
        // cleared. Nothing happens when adObject is already null.
        adObject?.let { ad ->
            LogHelper.logVerbose(logTag, "destroyAdObject() :: Destroying ad object $ad for $adPlacement")
            when (ad) {
                is AdView -> {
                    // Remove AdView from parent for banner ads
                    ad.parent?.let { parent ->
                        (parent as ViewGroup).removeView(ad)
                    }
                    ad.destroy()
                }

                is NativeAd -> {
                    ad.setOnPaidEventListener(null)
                    ad.destroy()
                }

                is InterstitialAd -> {
                    ad.fullScreenContentCallback = null
                    ad.setOnPaidEventListener(null)
                }
                
                is MaxAdView -> {
                    // Remove MaxAdView from parent for banner ads
                    ad.parent?.let { parent ->
                        (parent as ViewGroup).removeView(ad)
                    }
                    // Set before stopAutoRefresh so that the pause can take effect immediately.
                    ad.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    ad.stopAutoRefresh()
                    ad.setListener(null)
                    ad.setRevenueListener(null)
                    ad.destroy()
                }
                
                is MaxInterstitialAd -> {
                    ad.setListener(null)
                    ad.setRevenueListener(null)
                    ad.destroy()
                }
                
                is MaxAd -> {
                    // native ads of the AppLovin loader are destroyed through the loader itself
                }
            }
            adObject = null
        }
    }

    /**
     * Releases the current ad before taking the new one, so the old ad is not left alive through
     * this path.
     */
    fun setAdObject(newAdObject: Any) {
        // Destroy existing ad object before assigning new one
        destroyAdObject()
        adObject = newAdObject
    }

    /**
     * Runs the block inline when already on the main looper, which keeps its order with the
     * caller; otherwise it launches the block on mainScope.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.invoke()
        } else {
            mainScope.launch { block() }
        }
    }

    fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * Starts the waterfall from its first step and records when the attempt began.
     */
    fun loadAd() {
        LogHelper.logInfo(logTag, "loadAd() :: Started Ad Loading for $adPlacement")
        lastLoadStartTime = System.currentTimeMillis()
        loadAdInternal(0)
    }

    abstract fun loadAdInternal(index: Int)

    /**
     * Handles an error at waterfall step index, which is 0-based and reported as index + 1.
     * Example: with three networks, an error at index 0 or 1 loads the next step. At index 2 the
     * check 2 < 2 fails, so the ad is released and the callback gets step 3. A stopped or dying
     * activity also ends the waterfall early.
     */
    fun onAdLoadError(index: Int, error: String?, mediatedNetworkName: String) {
        runOnMainThread {
            lastEventTime = System.currentTimeMillis()
            EventManager.trackAdLoadError(
                adPlacement.key, index + 1,
                mediatedNetworkName ?: Constants.NA,
                error
            )
            retryCount++
            val mediatedNameFinal = networkNames.getOrNull(index + 1).let {
                Constants.NA
            }
            if (index < networkNames.size - 1 && !wasStopped && isActivityAlive(activity)) {
                loadAdInternal(index + 1)
            } else {
                destroyAdObject()
                callback?.onAdLoadError(
                    adPlacement,
                    error ?: Constants.NA,
                    index + 1,
                    mediatedNameFinal
                )
            }
        }
    }

    /**
     * Follows the same waterfall rule as onAdLoadError, but tracks and reports the failure as a
     * display error.
     */
    fun onAdDisplayError(index: Int, error: String?, mediatedNetworkName: String) {
        runOnMainThread {
            lastEventTime = System.currentTimeMillis()
            EventManager.trackAdDisplayError(
                adPlacement.key, index + 1,
                mediatedNetworkName ?: Constants.NA,
                error
            )
            retryCount++
            val mediatedNameFinal = networkNames.getOrNull(index + 1).let {
                Constants.NA
            }
            if (index < networkNames.size - 1 && !wasStopped && isActivityAlive(activity)) {
                loadAdInternal(index + 1)
            } else {
                destroyAdObject()
                callback?.onAdDisplayError(
                    adPlacement,
                    error ?: Constants.NA,
                    index + 1,
                    mediatedNameFinal
                )
            }
        }
    }

    /**
     * True between ON_STOP and the next ON_START; it halts the waterfall and tells start whether a
     * reload is due.
     */
    protected var wasStopped = false

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Only a restart after a stop reloads, and only for placements with a refresh interval;
        // the first ON_START after creation does nothing.
        if (wasStopped) {
            wasStopped = false
            if (refreshIntervalMs != -1) {
                LogHelper.logVerbose(
                    logTag,
                    "start() :: Activity restarted. Started Ad Loading again for $adPlacement"
                )
                loadAd()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        LogHelper.logVerbose(logTag, "stop() :: Activity stopped $adPlacement")
        wasStopped = true
        // Removes the pending refresh timer so that no reload runs while the activity is in the
        // background.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        @JvmStatic
        fun buildAdRequest(): AdRequest {
            val extras = Bundle()
            // request non-personalized ads unless the privacy preference allows personalized ones
            if (!tinyDB.preferences.getBoolean("privacy_pref", true)) {
                extras.putString("npa", "1")
            }
            val builder = AdRequest.Builder()
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            return builder.build()
        }
    }
}
