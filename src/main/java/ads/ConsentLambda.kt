/*
 * Runs one of four deferred actions picked by mode. The target is cast to the type that mode
 * expects, and the flag means something different in each mode. Mode 0 requests a consent info
 * update for an activity, mode 1 logs the interstitial retry-exhausted event for a placement, and
 * mode 2 toggles a view's focus. Any other mode runs a home activity action only when the flag is
 * false. A target of the wrong type for its mode fails the cast when invoked.
 */
package ads

import androidx.appcompat.app.AppCompatActivity
import android.view.View
import app.analytics.EventManager
import app.callbacks.FailureCallback
import app.listeners.HomeActivityAction
import app.tasks.TaggedCallback
import com.google.android.ump.ConsentRequestParameters
import pi.logger.LogHelper

class ConsentLambda(private val target: Any, private val flag: Boolean, private val mode: Int) : Function0<Unit> {
    /**
     * Takes the same arguments with flag and target swapped.
     */
    constructor(flag: Boolean, target: Any, mode: Int) : this(target, flag, mode)
    override fun invoke(){
        when (mode) {
            0 -> {
                val activity = target as AppCompatActivity
                val consentManager = ConsentManager.getInstance(activity.applicationContext)
                LogHelper.logInfo(AdsSdkInitManager.logTag, "checkConsentAndInitAdsSDKs() :: activity = ${activity::class.java.simpleName}, checking for consent")
                val consentInformation = consentManager.consentInformation
                // The flag picks the listener wiring: a TaggedCallback for success and a
                // FailureCallback for failure, or one ConsentListener for both.
                if (flag) {
                    val consentListener = ConsentListener(activity, consentManager)
                    val requestParameters = ConsentRequestParameters.Builder().build()
                    consentInformation.requestConsentInfoUpdate(activity, requestParameters, TaggedCallback(
                        consentManager, activity, consentListener, 6
                    ), FailureCallback(consentListener, 12))
                } else {
                    val requestParameters = ConsentRequestParameters.Builder().build()
                    consentInformation.requestConsentInfoUpdate(activity, requestParameters,
                        ConsentListener(consentManager, activity), ConsentListener(consentManager, activity))
                }

                // This is checked right after the request is issued, not inside its callbacks, so
                // it reflects the consent status already held at that moment.
                if (AdsSdkInitManager.applyConsentStatus(consentManager)) {
                    LogHelper.logInfo(AdsSdkInitManager.logTag,"checkConsentAndInitAdsSDKs() :: activity = ${activity::class.java.simpleName}, consent already available. Can request ads")
                }
            }
            1 -> {
                val adPlacement = target as AdPlacement2
                LogHelper.logVerbose(EventManager.TAG, "sendInterstitialWaterfallRetryExhaustedEvent() :: placement=$adPlacement")
                val params = mutableMapOf<String, String>().apply {
                    put("ad_placement", adPlacement.key)

                    // In this mode the flag reports internet availability and is sent as the text
                    // "true" or "false".
                    put("is_internet_available", flag.toString())
                }
                EventManager.trackLinkedEvent(
                    "interstitial_waterfall_retry_exhausted",
                    params
                )
            }
            2 -> {
                val androidComposeView = target as View
                // Flag true clears focus; flag false requests it.
                if (flag) androidComposeView.clearFocus() else androidComposeView.requestFocus()
            }
            else -> {
                if (!flag) (target as HomeActivityAction).invoke()
            }
        }
    }
}
