package ads

import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import pi.logger.LogHelper

/**
 * Success listener of Home's UMP consent-info update (kind 6 of the R8-merged
 * app.tasks.TaggedCallback, whose other kinds are SDK internals): asks for the consent form once
 * per process, while the activity is alive; its dismissal goes to the [ConsentListener].
 */
class GatherConsentCallback(
    private val consentManager: ConsentManager,
    private val activity: AppCompatActivity,
    private val consentListener: ConsentListener
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {

    override fun onConsentInfoUpdateSuccess() {
        val shownConsentFormAlready = ConsentManager.shownConsentFormAlready
        LogHelper.logInfo(
            consentManager.tag,
            "gatherConsent() :: " + activity.javaClass.simpleName + " isAliveAndRunning() = " +
                AppOpenAdHelper.isActivityAlive(activity) + ",shownConsentFormAlready = " + shownConsentFormAlready.get()
        )
        // The flag is set before the load, so later calls on this path skip the form.
        if (!shownConsentFormAlready.get() && AppOpenAdHelper.isActivityAlive(activity)) {
            shownConsentFormAlready.set(true)
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, ConsentDismissedListener(consentListener))
        }
    }
}
