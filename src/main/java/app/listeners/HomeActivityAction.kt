/*
 * Runs one of several home-screen actions picked by kind, and the type of the returned value
 * depends on that kind: a Boolean for the exit ad sheet and for the ad-inflated check, Unit for
 * the toast and the rate-us check, a View or null for the picture-in-picture anchor, and a list of
 * views to resize. Callers must cast the result to the type their kind returns. The exit sheet and
 * the rate-us paths both ask the billing manager through isAdFree and read the activity's
 * adsHelper. The rate-us path also reads counters from the shared preferences store and writes
 * them back.
 */
package app.listeners

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.support.v4.media.session.PrefsHolder
import android.view.View
import androidx.lifecycle.Lifecycle
import app.analytics.EventManager
import app.billing2.BillingManagerImpl
import state.PipState
import pi.logger.LogHelper
import app.executors.PromptFocusUtils
import app.wrapper.RateUsConfig
import app.media4.ToastUtils
import app.media4.VideoUtils
import app.videolist.ExitBottomSheetFragment
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.helpers.AutoShowDecision
import com.lantarix.pivideoplayer.ui.activity.HomeActivity

class HomeActivityAction(
    private val activity: HomeActivity,
    private val kind: Int,
) : () -> Any? {

    /**
     * Every branch returns directly, so the when only steers control, and any kind outside 0 to 4
     * falls into the rate-us check.
     */
    override fun invoke(): Any? {
        val home = activity
        when (kind) {
            // Returns true only when the sheet is actually shown. It returns false for ad-free
            // users, when an ad is already inflated, when the exit ad is not done or has no banner
            // manager, in landscape, or when the sheet cannot be shown right now.
            0 -> {

                if (isAdFree(home)) {
                    return false
                }

                val adsHelper = home.adsHelper
                if (adsHelper.adInflated || !adsHelper.exitAdDone || adsHelper.exitBannerAdManager == null) {
                    return false
                }

                val helperActivity = adsHelper.activity
                // The exit bottom sheet ad is only shown in portrait
                if (helperActivity.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    return false
                }

                // The sheet is built once and kept on the activity, so later calls reuse the same
                // fragment and its ad manager. The non-null banner manager that the !! relies on
                // was checked above.
                if (home.exitBottomSheet == null) {
                    val adManager = adsHelper.exitBannerAdManager!!
                    val bottomSheet = ExitBottomSheetFragment()
                    bottomSheet.adManager = adManager
                    home.exitBottomSheet = bottomSheet
                }

                LogHelper.logInfo(
                    adsHelper.logTag,
                    "tryShowingExitBottomSheetAd() :: isAdded = " + home.exitBottomSheet!!.isAdded,
                )

                // isAdded stops a second show of the same fragment. isStateSaved stops the show
                // transaction once the activity has saved its state, because the fragment manager
                // refuses a plain commit at that point.
                if (home.exitBottomSheet!!.isAdded || home.supportFragmentManager.isStateSaved) {
                    return false
                }

                home.exitBottomSheet?.show(helperActivity.supportFragmentManager, "exit-bottom-sheet")
                return true
            }
            1 -> {

                ToastUtils.showToast(R.string.thanks_for_actually_rating_us, home)
                return Unit
            }
            2 -> {

                return home.adsHelper.adInflated
            }
            3 -> {

                // Returns the PiP layout only when something is laid out: either the layout has
                // height, or the history thumbnail is visible and has height. Otherwise it returns
                // null, for example when the layout's height is 0 and the thumbnail is gone.
                val pipLayout = home.findViewById<View>(R.id.pip_layout)

                if (pipLayout != null) {

                    val pipLayoutView = home.findViewById<View>(R.id.pip_layout)

                    val thumbView = home.findViewById<View>(R.id.iv_history_thumb)
                    if ((pipLayoutView != null && pipLayoutView.height > 0)
                        || (thumbView != null && thumbView.visibility == View.VISIBLE && thumbView.height > 0)
                    ) {
                        return pipLayout
                    }
                }
                return null
            }
            4 -> {

                // Always returns a list, which is empty when the layout is absent, so callers can
                // iterate without a null check.
                val viewToResize = home.findViewById<View>(R.id.pip_layout)
                return if (viewToResize != null) listOf(viewToResize)
                else emptyList<Any>()
            }
            else -> {

                // The rate-us check runs only while the activity is STARTED or RESUMED, the only
                // states at or above STARTED. In any other state nothing happens and Unit is
                // returned.
                if (home.lifecycle.currentState >= Lifecycle.State.STARTED) {

                    val delaySec = RateUsConfig.getInt("rate_us_trigger_time_sec")

                    // This is called on every check, whether or not the prompt turns out to be
                    // due.
                    HomeActivity.scheduleRateUsPrompt(delaySec)

                    val prefs = PrefsHolder.store.prefs

                    val alreadyRated = prefs.getBoolean("has_user_rated", false)

                    val promptCount = prefs.getInt("rate_us_prompt_count", 0)

                    val nextTriggerSec = prefs.getLong("rate_us_next_trigger_sec", 0L)

                    val nowSec = VideoUtils.currentTimeSec

                    // After three prompts, or once the user has rated, the decision keeps the
                    // stored values and never shows.
                    val decision = if (alreadyRated || promptCount >= 3) {

                        AutoShowDecision(nextTriggerSec, promptCount, false)
                    } else {

                        // A configured delay of zero or less falls back to 900 seconds. Example:
                        // delaySec 0 and nextTriggerSec 0 give triggerTime 900. With nowSec 5000
                        // the prompt is due, and the decision carries a next trigger of 5900 and
                        // promptCount + 1.
                        val effectiveDelaySec = if (delaySec <= 0) 15 * 60 else delaySec

                        val triggerTime = if (nextTriggerSec <= 0) effectiveDelaySec.toLong() else nextTriggerSec

                        if (nowSec < triggerTime) {

                            AutoShowDecision(nextTriggerSec, promptCount, false)
                        } else {

                            AutoShowDecision(nowSec + effectiveDelaySec, promptCount + 1, true)
                        }
                    }

                    if (decision.show) {

                        val drawerEnabled = PipState.inPip.value == true

                        val cm = home.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                        val deviceNetInfo = cm.activeNetworkInfo

                        val isDeviceConnected = deviceNetInfo != null && deviceNetInfo.isConnected

                        val adFree = isAdFree(home)

                        val isInterstitialVisible = if (adFree) true else home.adsHelper.adInflated

                        val isAppOpenAdVisible = AppOpenAdHelper.adManager.run { showing || loading || shown }

                        // Only the first matching reason is reported, in this order: PiP, then
                        // offline, then interstitial, then app open. isInterstitialVisible is
                        // forced true for ad-free users, so they get "interstitial_shown" unless
                        // PiP or offline matched first.
                        val skipReason = when {
                            drawerEnabled -> "pip_active"
                            !isDeviceConnected -> "offline"
                            isInterstitialVisible -> "interstitial_shown"
                            isAppOpenAdVisible -> "app_open_shown"
                            else -> null
                        }

                        val updatedPromptCount = decision.newPromptCount
                        // A skipped prompt is only tracked, and the new count and trigger are not
                        // stored, so the next check sees the same due state again. They are stored
                        // only when showRatePrompt reports that the prompt was shown.
                        if (skipReason != null) {

                            EventManager.trackRateUsPrompt(updatedPromptCount, skipReason)
                        } else if (PromptFocusUtils.showRatePrompt(home, "auto", updatedPromptCount)) {

                            PrefsHolder.store.setRateUsPromptState(
                                decision.nextTriggerSec,
                                "rate_us_prompt_count",
                                "rate_us_next_trigger_sec",
                                updatedPromptCount,
                            )
                        }
                    }
                }
                return Unit
            }
        }
    }

    /** Whether the user owns the ad-free product (Play's answer through the billing client). */
    private fun isAdFree(home: HomeActivity): Boolean =
        (VideoUtils.getBillingManager(home) as BillingManagerImpl).isProductSupported("remove_ads_forever")
}
