/*
 * Keeps the state of one app-open ad: the ad, the loading and showing flags, the load time and the
 * reporting fields. AppOpenLoadCallback fills these fields and FullScreenAdListener reads them.
 * loadAd2 checks the startup-ad rule and SDK readiness, records loadStartTime and starts the
 * waterfall at entry 0. loadWaterfall requests one entry at a time, and the callback moves to the
 * next entry when a load fails.
 */
package ads

import app.analytics.AdRequestEvent
import app.analytics.EventManager
import android.content.Context
import android.net.ConnectivityManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import pi.logger.LogHelper
import java.util.Date

/**
 * Loads the AdMob app-open ad by walking the placement's ad-unit waterfall and keeps
 * the loaded ad together with the details reported to analytics.
 */
class AppOpenAdLoader {

    /**
     * Set by AppOpenLoadCallback on load and cleared by FullScreenAdListener when the ad is
     * dismissed or fails to show.
     */
    var ad: AppOpenAd? = null
    var loading = false
    var showing = false
    var loadedAt: Long = 0
    var shown = false

    val placement = AdPlacement.appOpenPlacement
    /**
     * Read once at construction. A null lookup becomes an empty list, so loadWaterfall goes
     * straight to the failure report.
     */
    val waterfall: List<String> = AdConfigLookup.getAdUnitIds(placement) ?: emptyList()
    val waterfallIds: Map<String, String> = AdConfigLookup.getAdUnitIdsMap(placement)
    /**
     * These stay "NA" until the first successful load, then keep the values of the latest loaded
     * ad.
     */
    var adUnitId = "NA"
    var adNetwork = "NA"
    var waterfallKey = "NA"
    var adapterName = "NA"

    var loadStartTime = 0L
    var showStartTime = 0L
    /**
     * Counted by FullScreenAdListener, where the first impression is flagged.
     */
    var impressions = 0

    /** A loaded ad counts as available for four hours. */
    fun isAvailable(): Boolean {
        // Example: an ad loaded at T is available at T plus 3h59m but not at exactly T plus 4h,
        // because the comparison is strict.
        return ad != null && (Date().time - loadedAt) < 14400000L
    }

    fun loadAd2(appContext: Context) {
        if (AppOpenAdHelper.shouldShowStartupAd() && AdsSdkInitManager.sdkInitialized.get()) {
            LogHelper.logInfo(AppOpenAdHelper.TAG, "loadAd() :: Started Ad Loading for $placement")
            loadStartTime = System.currentTimeMillis()
            loadWaterfall(0, appContext)
        } else {
            LogHelper.logInfo(AppOpenAdHelper.TAG, "loadAd() :: Ads sdks are not initialised yet")
        }
    }

    fun loadWaterfall(index: Int, appContext: Context) {
        // Reached when every entry has been tried or the waterfall is empty. It reports one
        // AdRequestEvent with the network state and the waterfall size.
        if (index >= waterfall.size) {
            LogHelper.logInfo(AppOpenAdHelper.TAG, "loadAd() :: all waterfall ad load failed for $placement with ${waterfall.size} waterfalls")
            val cm = appContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo counts as no network.
            val hasNetwork = cm.activeNetworkInfo?.isConnected == true
            EventManager.launch(AdRequestEvent(placement, hasNetwork, waterfall.size, 1))
            return
        }
        val networkName = waterfall[index]
        // Returns without trying later entries when this entry is not an admob_app_open type, a
        // load is in flight, or a fresh ad is already held.
        if (AdConfigLookup.getAdTypeForWaterfall(networkName) != "admob_app_open" || loading || isAvailable()) return
        // An entry without an ad unit id is skipped by moving straight to the next index.
        val adId = waterfallIds[networkName] ?: run {
            loadWaterfall(index + 1, appContext)
            return
        }

        // Set before the request so overlapping calls stop at the loading check. The callback
        // clears it on both success and failure.
        loading = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(appContext.applicationContext, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            AppOpenLoadCallback(this, networkName, adId, index, appContext)
        )
    }
}
