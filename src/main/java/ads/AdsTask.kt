/*
 * Runs one home-screen ad step, chosen by the action code fixed at construction. Code 0 only
 * re-posts a code-2 task on helper.mainHandler, so the load runs on that handler's thread. Code 1
 * clears the saved retry deadline and asks the helper for a new load. Any other code runs only
 * while the activity is alive. It builds the banner and interstitial managers when their config
 * flags are on, registers the helper with InterstitialLoadTrigger, resumes or recovers a waterfall
 * retry recorded in AdsFlags, and prepares the startup app-open ad. AdsFlags and
 * InterstitialLoadTrigger are static state shared with other code.
 */
package ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.AdCallback
import callbacks.HomeBannerCallback
import tasks.DelayedAction
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.ads.HomeActivityAdsHelper
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import app.wrapper.RateUsConfig
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import flags.AdsFlags
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService

class AdsTask(
    private val helper: HomeActivityAdsHelper,
    private val action: Int
) : Runnable {

    // action 0 posts the ads load to the main handler, 1 retries the waterfall, any other value loads the ads
    override fun run() {
        when (action) {
            0 -> {
                // Code 2 falls into the else branch, so the posted task performs the full load.
                helper.mainHandler.post(AdsTask(helper, 2))
                return
            }

            1 -> {
                val executor: ExecutorService = AppExecutors.executor
                LogHelper.logInfo(helper.logTag, "waterfallRetryRunnable() :: retrying waterfall (attempt=" + AdsFlags.retryAttempt + ")")
                // Clearing the deadline first marks this retry as used, so a later load pass does
                // not reschedule it in the retry block below.
                AdsFlags.retryTargetTime = null
                helper.requestLoad("waterfall_retry")
            }

            else -> {
                val activity: Activity = helper.activity
                // A finishing or destroyed activity gets no ads at all; only a warning is logged.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val executor: ExecutorService = AppExecutors.executor
                    LogHelper.logVerbose(helper.logTag, "loadAdsAction() :: isAllAdsSDKInitComplete = " + AdsSdkInitManager.sdkInitialized.get())
                    
                    if (RateUsConfig.getBoolean("show_home_activity_banner_ad")) {
                        val placement = AdPlacement.homeBottomBanner
                        val adLayout: FrameLayout = helper.activity.findViewById<FrameLayout>(2131362172)!!
                        // Each run replaces any banner manager the helper held before.
                        helper.homeBannerAdManager = BannerRectangularAdManager(
                            placement,
                            helper.activity,
                            HomeBannerCallback(helper, placement, adLayout)
                        )
                        helper.homeBannerAdManager?.loadAd()
                    }

                    if (RateUsConfig.getBoolean("show_home_activity_interstitial_ad")) {
                        helper.interstitialAdManager = InterstitialAdManager(
                            helper.adPlacement,
                            helper.activity,
                            AdCallback(helper, 8)
                        )

                        // Under the lock, replacing activityRef and reading then clearing
                        // triggerPending happen together for any other code that also locks
                        // INSTANCE.
                        synchronized(InterstitialLoadTrigger.INSTANCE) {
                            val tag = InterstitialLoadTrigger.TAG
                            val pending = InterstitialLoadTrigger.triggerPending
                            LogHelper.logVerbose(tag, "register() :: helper=" + helper + ", pendingFirstVideoOpen=" + pending)
                            // A WeakReference lets the helper be collected while it is still
                            // registered.
                            InterstitialLoadTrigger.activityRef = WeakReference(helper)
                            // A trigger raised before any helper registered is replayed now by
                            // posting DelayedAction(2).
                            if (InterstitialLoadTrigger.triggerPending) {
                                InterstitialLoadTrigger.triggerPending = false
                                InterstitialLoadTrigger.mainHandler.post(DelayedAction(2))
                            }
                        }

                        // retryTargetTime is an elapsedRealtime deadline; a retry is resumed only
                        // when one was saved and at least one attempt has already been made.
                        val targetTime: Long? = AdsFlags.retryTargetTime
                        if (targetTime != null) {
                            if (AdsFlags.retryAttempt > 0) {
                                // Example: with target 10000 and now 7500, delay is 2500 and the
                                // retry is re-posted for 2500 ms; with now 12000, delay is -2000,
                                // logged as 2000 ms overdue and fired at once.
                                val delay = targetTime - SystemClock.elapsedRealtime()
                                if (delay > 0) {
                                    LogHelper.logInfo(helper.logTag, "resumePendingWaterfallRetryIfNeeded() :: rescheduling retry #" + AdsFlags.retryAttempt + " in " + delay + "ms")
                                    // Removing first keeps a single queued copy of retryLoadAction
                                    // when this runs again, for example after the activity is
                                    // recreated.
                                    helper.mainHandler.removeCallbacks(helper.retryLoadAction)
                                    helper.mainHandler.postDelayed(helper.retryLoadAction, delay)
                                } else {
                                    LogHelper.logInfo(helper.logTag, "resumePendingWaterfallRetryIfNeeded() :: retry target overdue by " + (-delay) + "ms, firing now")
                                    // The deadline is cleared before the immediate request so the
                                    // saved retry is not resumed a second time.
                                    AdsFlags.retryTargetTime = null
                                    helper.requestLoad("rotation_resume")
                                }
                            }
                        }
                        // With no retry pending and attempts left, an active trigger gets a load
                        // requested; for example, retryAttempt 3 with maxRetries 3 requests
                        // nothing.
                        if (InterstitialLoadTrigger.INSTANCE.isActive() && AdsFlags.retryTargetTime == null && AdsFlags.retryAttempt < helper.maxRetries) {
                            helper.requestLoad("rotation_recover")
                        }
                    }

                    val app: Application = helper.activity.getApplication()
                    if (AppOpenAdHelper.shouldShowStartupAd()) {
                        // isRegistered guards registration, so repeated runs do not add the
                        // lifecycle callbacks and observer more than once.
                        if (!AppOpenAdHelper.isRegistered) {
                            AppOpenAdHelper.isRegistered = true
                            app.registerActivityLifecycleCallbacks(com.lantarix.pivideoplayer.ads.AppOpenAdHelper)
                            ProcessLifecycleOwner.get().lifecycle.addObserver(AppOpenAdHelper)
                            // The background timeout is read from config only on the first
                            // registration.
                            AppOpenAdHelper.backgroundTimeoutSeconds = RateUsConfig.getLong("app_open_ad_background_wait_time_in_sec")
                        }

                        val adManager: AppOpenAdLoader = AppOpenAdHelper.adManager
                        // A new app-open load starts only when no ad is available and the
                        // startup-ad check still passes.
                        if (!adManager.isAvailable()) {
                            val appContext: Context = app.getApplicationContext()
                            if (AppOpenAdHelper.shouldShowStartupAd()) {
                                adManager.loadAd2(appContext)
                            }
                        }
                    }
                } else {
                    val executor: ExecutorService = AppExecutors.executor
                    LogHelper.logWarning(helper.logTag, "loadAdsAction :: activity not alive — skipping")
                }
            }
        }
    }
}
