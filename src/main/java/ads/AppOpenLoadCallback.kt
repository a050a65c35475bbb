/*
 * One instance is created for each waterfall step. On failure it clears loading and asks the
 * loader for index + 1. On success it stores the ad, the load time and the reporting fields on the
 * loader. The placement property holds the network name the loader passed in and is saved as
 * waterfallKey.
 */
package ads

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import pi.logger.LogHelper
import java.util.Date

/** Load callback for one waterfall step; moves to the next step when loading fails. */
class AppOpenLoadCallback(
    private val owner: AppOpenAdLoader,
    private val placement: String,
    private val adUnitId: String,
    private val index: Int,
    private val appContext: Context,
) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdFailedToLoad(e: LoadAdError) {
        // loading must be cleared before the next step, or loadWaterfall would return at its
        // loading check.
        owner.loading = false
        LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdFailedToLoad() :: admob app open ad load failed for " + owner.placement + " with message " + e.message)
        owner.loadWaterfall(index + 1, appContext)
    }

    override fun onAdLoaded(ad: AppOpenAd) {

        owner.ad = ad
        owner.loading = false
        // loadedAt starts the four-hour window checked by isAvailable.
        owner.loadedAt = Date().time

        owner.adNetwork = AdNetwork.ADMOB.name
        owner.waterfallKey = placement
        owner.adUnitId = adUnitId
        // adapterName is only overwritten when the response names an adapter, otherwise the
        // earlier value stays.
        if (ad.responseInfo.mediationAdapterClassName != null) {
            owner.adapterName = ad.responseInfo.mediationAdapterClassName?.toString() ?: "NA"
        }
        LogHelper.logInfo(AppOpenAdHelper.TAG, "onAdLoaded() :: admob adpp open ad loaded for " + owner.placement)
    }
}
