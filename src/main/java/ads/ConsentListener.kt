/*
 * Handles the results of a UMP consent info update for one activity and of a later consent step.
 * The update callbacks only log whether ads can be requested and whether the activity is still
 * alive; failure also logs the error. handleConsentResult reports an error to diagnostics only
 * while ads SDK initialization has not started. It then applies the consent status whether or not
 * there was an error.
 */
package ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.PiException
import pi.logger.LogHelper

class ConsentListener(val adsManager: ConsentManager, val activity: AppCompatActivity) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener {

    /**
     * Takes the same arguments with the activity and manager swapped.
     */
    constructor(activity: AppCompatActivity, adsManager: ConsentManager) : this(adsManager, activity)

    override fun onConsentInfoUpdateSuccess() {
        adsManager.run {
            LogHelper.logInfo(
                tag,
                "checkConsent() :: canRequestAds = ${consentInformation.canRequestAds()}, ${activity::class.java.simpleName} isAliveAndRunning() = ${
                    AppOpenAdHelper.isActivityAlive(activity)
                }"
            )
        }
    }

    override fun onConsentInfoUpdateFailure(e: FormError) {
        adsManager.run {
            LogHelper.logInfo(
                tag,
                "checkConsent() :: canRequestAds = ${consentInformation.canRequestAds()}, ${activity::class.java.simpleName} isAliveAndRunning() = ${
                    AppOpenAdHelper.isActivityAlive(activity)
                }"
            )
            // Failure logs the same state as success, plus the error code and message.
            LogHelper.logWarning(tag, "checkConsent() :: Error Code = %s, message = %s".format(e.errorCode, e.message))
        }
    }

    fun handleConsentResult(e: FormError?) {
        // This block runs only when an error is passed; with null only the consent status is
        // applied.
        e?.run {
            LogHelper.logWarning(AdsSdkInitManager.logTag, "checkConsentAndInitAdsSDKs() :: Error Code = %s, message = %s".format(errorCode, message))
            // The condition reads AdsSdkInitManager.initStarted, but the flag that is reset is
            // ConsentManager's.
            if (!AdsSdkInitManager.initStarted.get()) {
                ConsentManager.initStarted.set(false)
                val activityName = activity.javaClass.simpleName
                val connectivityManager = AdsSdkInitManager.appContext.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                // Connectivity counts only when an active network exists and reports itself
                // connected.
                val isInternetAvailable: Boolean = activeNetworkInfo != null && activeNetworkInfo.isConnected
                LogHelper.logInfo(AdsSdkInitManager.logTag, "checkConsentAndInitAdsSDKs() :: activity = $activityName,isInternetAvailable = ${isInternetAvailable} ")
                val countryCode = LogHelper.getCountryCode(AppExecutors.getAppContext())
                // A null or blank country code is recorded as "Not Available".
                LogHelper.setCustomKey(if (countryCode.isNullOrBlank()) "Not Available" else countryCode, "countryCode")
                LogHelper.recordException(PiException("UMPConsentError"))
            }
        }
        // Runs for both error and success results, after any error reporting above.
        if (AdsSdkInitManager.applyConsentStatus(adsManager)) {
            LogHelper.logInfo(AdsSdkInitManager.logTag, "checkConsentAndInitAdsSDKs() :: activity = ${activity.javaClass.simpleName}, consent given now. gatherConsent()")
        }
    }

}
