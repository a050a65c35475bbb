package ads

import androidx.appcompat.app.AppCompatActivity
import app.billing2.BillingManagerImpl
import com.google.android.ump.ConsentInformation
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import app.media4.VideoUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the ads SDKs once consent allows ad requests and notifies listeners
 * when the SDKs are initialized.
 */
object AdsSdkInitManager {

    val sdkInitialized = AtomicBoolean(false)
    val initStarted = AtomicBoolean(false)
    /**
     * Runnables wait here until init completes. Adding the same Runnable twice keeps it only once.
     */
    val listeners = mutableSetOf<Runnable>()
    val appContext = AppExecutors.appContext
    // Ensures the AppLovin SDK start is requested only once.
    val adsInitRequested = AtomicBoolean(false)
    val logTag = LogHelper.toLogTag("AdsSDKInitManager")
    val privacyOptionsRequired = AtomicBoolean(false)

    /** Runs [listener] now if the ads SDKs are ready, otherwise keeps it for later. */
    fun addListener(listener: Runnable) {
        // A listener added after init runs at once on the caller's thread and is never stored.
        if (sdkInitialized.get()) {
            LogHelper.logVerbose(logTag, "addListener() :: ad sdks already initialized, immediately notify the new listener")
            listener.run()
            return
        }
        LogHelper.logVerbose(logTag, "addListener() :: added the new listener for ads sdks init complete callback")
        listeners.add(listener)
    }

    /**
     * Starts the AppLovin SDK when consent allows ad requests and records whether
     * privacy options must be offered. Returns whether ads can be requested.
     */
    fun applyConsentStatus(consentManager: ConsentManager): Boolean {
        val consentInfo = consentManager.consentInformation
        val canRequestAds = consentInfo.canRequestAds()
        if (canRequestAds) {
            // Set on every call that allows ads, so checkConsentAndInitAdsSDKs schedules no
            // further consent checks.
            initStarted.set(true)
            // getAndSet ensures the SDK start is posted once, even when consent is applied
            // repeatedly.
            if (!adsInitRequested.getAndSet(true)) {
                AppExecutors.runOnMainThread(AdsStartupTask(appContext, 0))
            }
            // Only updated when ads can be requested. Otherwise the previous value stays.
            privacyOptionsRequired.set(
                consentInfo.getPrivacyOptionsRequirementStatus() ==
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            )
        }
        return canRequestAds
    }

    /** Skips ad-free users; otherwise starts the consent check unless init already began. */
    fun checkConsentAndInitAdsSDKs(activity: AppCompatActivity, forceConsentCheck: Boolean) {
        val billingManager = VideoUtils.getBillingManager(appContext) as BillingManagerImpl
        // Owning remove_ads_forever skips both the consent check and SDK init.
        if (billingManager.isProductSupported("remove_ads_forever")) {
            LogHelper.logInfo(logTag, "checkConsentAndInitAdsSDKs() :: Ad-free user, skipping ads SDK initialization")
        } else if (initStarted.get() || sdkInitialized.get()) {
            // Initialization already started or finished.
        } else {
            AppExecutors.runOnMainThread(ConsentLambda(activity, forceConsentCheck, 0))
        }
    }
}
