/*
 * Runs one step of an ad manager's waterfall, or one of two unrelated jobs: an analytics event or
 * a database update. For kinds 0 and 1, index picks the entry in the manager's networkNames. The
 * entry's ad type decides which loader is launched on the manager's mainScope. An entry with no
 * usable type or ad unit id passes index + 1 to loadAdInternal. Once index is past the last entry,
 * the banner path reports failure and may schedule a retry, and the interstitial path launches
 * InterstitialLoadFailedAction. Kind 2 reports an interstitial expiry, and any other kind writes
 * index into a video record row.
 */
package ads

import app.analytics.AdRequestEvent
import app.analytics.EventManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import callbacks.NativeAdLoadedListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import kotlinx.coroutines.CoroutineScope
import com.lantarix.pivideoplayer.ads.AbstractAdManager
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import kotlinx.coroutines.launch
import pi.logger.LogHelper
import app.media4.VideoRecordsUtil
import app.media.tracks.VideoMetaData

// Runs one of several small actions, picked by [kind], for [target] at position [index].
class AdLoadTask : () -> Unit {
    /**
     * Chooses the action: 0 is a banner waterfall step, 1 is an interstitial waterfall step, 2 is
     * the expiry event, and any other value is the record update.
     */
    val kind: Int
    /**
     * Holds the waterfall position for kinds 0 and 1, the age in minutes for kind 2, and the value
     * bound as the first SQL argument for the other kinds.
     */
    val index: Int
    /**
     * Cast by invoke to the type that kind needs: BannerRectangularAdManager,
     * InterstitialAdManager, AdPlacement2 or VideoMetaData. A mismatched kind and target throws
     * ClassCastException.
     */
    val target: Any

    /**
     * Used for the waterfall kinds, where the target is an ad manager.
     */
    constructor(index: Int, manager: AbstractAdManager, kind: Int) {
        this.kind = kind
        this.index = index
        this.target = manager
    }

    /**
     * Used for the other kinds, where the target is a placement or video metadata.
     */
    constructor(target: Any, index: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.index = index
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val mgr = target as BannerRectangularAdManager
                val adNetworks = mgr.networkNames
                val totalWaterfalls = adNetworks.size
                // This is the 1-based number shown in the log, and also the next position on
                // fallback. For example, index 0 logs "loading 1." and falls back to
                // loadAdInternal(1).
                val attemptNumber = index + 1
                val appContext: Context = mgr.activity
                val adPlacement: AdPlacement2 = mgr.adPlacement
                // Valid positions are 0 to size - 1. An empty networkNames goes straight to the
                // failure branch.
                if (index < totalWaterfalls) {
                    val currentWaterfall: String = adNetworks[index]
                    Log.d(BannerRectangularAdManager.TAG, "loadAdWithWaterfall: loading " + attemptNumber + ". " + currentWaterfall + " for " + adPlacement)
                    // Each recognised type returns after starting its loader. An unknown type
                    // falls through to the "not available" log below.
                    val adTypeForWaterfall = AdConfigLookup.getAdTypeForWaterfall(currentWaterfall)
                    when (adTypeForWaterfall) {
                        "pi_campaign" -> { mgr.mainScope.launch(block = BannerCampaignLoadCoroutine(mgr, index, null) as suspend CoroutineScope.() -> Unit); return }
                        "admob_banner" -> { mgr.mainScope.launch(block = BannerAdViewLoader(mgr, index)); return }
                        "applovin_banner" -> { mgr.mainScope.launch { BannerAdLoader(mgr, index).load() }; return }
                        "admob_native" -> {
                            // extraParams maps a waterfall name to its ad unit id. If the id is
                            // missing, this entry is skipped.
                            val adUnitId = mgr.extraParams.get(currentWaterfall)
                            if (adUnitId == null) {
                                mgr.loadAdInternal(attemptNumber)
                                return
                            } else {
                                val videoOptions = VideoOptions.Builder().build()
                                val adLoaderBuilder = AdLoader.Builder(appContext.applicationContext, adUnitId)
                                // Native ads come back through NativeAdLoadedListener, and load
                                // failures through AdmobNativeListener.
                                adLoaderBuilder.forNativeAd(NativeAdLoadedListener(mgr, index, adUnitId, 2))
                                adLoaderBuilder.withAdListener(AdmobNativeListener(mgr, index))
                                val optionsBuilder = NativeAdOptions.Builder()
                                optionsBuilder.setVideoOptions(videoOptions)
                                // Puts the AdChoices overlay in the top-left corner of the native
                                // ad.
                                optionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                                adLoaderBuilder.withNativeAdOptions(optionsBuilder.build())
                                adLoaderBuilder.build().loadAd(AbstractAdManager.buildAdRequest())
                                return
                            }
                        }
                        "applovin_native" -> {
                            val adUnitId2 = mgr.extraParams.get(currentWaterfall)
                            if (adUnitId2 == null) {
                                mgr.loadAdInternal(attemptNumber)
                                return
                            } else {
                                val maxNativeAdLoader = MaxNativeAdLoader(adUnitId2, appContext)
                                // The loader is kept on the manager, and the listener and loadAd
                                // below go through that field instead of the local.
                                mgr.nativeAdLoader = maxNativeAdLoader
                                maxNativeAdLoader.setRevenueListener(BannerRevenueListener(mgr, index, 0))
                                val maxNativeAdLoader2 = mgr.nativeAdLoader
                                if (maxNativeAdLoader2 != null) {
                                    maxNativeAdLoader2.setNativeAdListener(NativeAdListener(mgr, index))
                                }
                                val maxNativeAdLoader3 = mgr.nativeAdLoader
                                if (maxNativeAdLoader3 != null) {
                                    maxNativeAdLoader3.loadAd()
                                    return
                                }
                                return
                            }
                        }
                    }
                    // Reached only when the entry's type matched none of the branches above.
                    LogHelper.logInfo(BannerRectangularAdManager.TAG, "loadAdWithWaterfall() :: waterfall '" + currentWaterfall + "' for " + adPlacement + " is not available")
                    mgr.loadAdInternal(attemptNumber)
                } else {
                    LogHelper.logInfo(BannerRectangularAdManager.TAG, "loadAd() :: all waterfall ad load failed for " + adPlacement + " with " + adNetworks.size + " waterfalls")
                    // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                    val systemService = appContext.applicationContext.getSystemService("connectivity") as ConnectivityManager
                    val activeNetworkInfo: NetworkInfo? = systemService.activeNetworkInfo
                    val networkConnected: Boolean
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        networkConnected = true
                    } else {
                        networkConnected = false
                    }
                    // A retry is scheduled only while online and while shownCount is at most 5.
                    // The count is raised before scheduling, so starting from 0 it allows six
                    // retries.
                    if (networkConnected && mgr.shownCount <= 5) {
                        mgr.shownCount += 1
                        LogHelper.logInfo(BannerRectangularAdManager.TAG, "loadAdWithWaterfall() :: Retrying ad load in sometime. Retry count = " + mgr.shownCount)
                        mgr.scheduleRefreshTimer()
                    }
                    // The failure event records whether a network was connected and how many
                    // waterfalls were tried.
                    EventManager.launch(AdRequestEvent(adPlacement, networkConnected, adNetworks.size, 1))
                    // onAdFailed fires whether or not a retry was scheduled.
                    mgr.callback.onAdFailed()
                }
            }
            1 -> {
                val mgr2 = target as InterstitialAdManager
                val adNetworks2 = mgr2.networkNames
                val totalWaterfalls2 = adNetworks2.size
                if (index < totalWaterfalls2) {
                    val attemptNumber2 = index + 1
                    val currentWaterfall2 = adNetworks2[index]
                    val logMessage = "loadAdWithWaterfall: loading $attemptNumber2. $currentWaterfall2 for ${mgr2.adPlacement}"
                    Log.d(mgr2.logTag2, logMessage)
                    val adTypeForWaterfall2 = AdConfigLookup.getAdTypeForWaterfall(adNetworks2[index])
                    // Only two interstitial types are loaded. Each runs as a coroutine on the
                    // manager's mainScope.
                    if (adTypeForWaterfall2 == "admob_interstitial") {
                        mgr2.mainScope.launch(block = InterstitialLoadCoroutine(mgr2, index, null) as suspend CoroutineScope.() -> Unit)
                    } else if (adTypeForWaterfall2 == "applovin_interstitial") {
                        mgr2.mainScope.launch(block = MaxInterstitialLoadCoroutine(mgr2, index, null) as suspend CoroutineScope.() -> Unit)
                    } else {
                        LogHelper.logInfo(mgr2.logTag2, "loadAdWithWaterfall() :: waterfall '" + currentWaterfall2 + "' for " + mgr2.adPlacement + " is not available")
                        // An unsupported type moves on to the next entry.
                        mgr2.loadAdInternal(attemptNumber2)
                    }
                } else {
                    // All entries are used up, so the failure handling runs on the main scope.
                    mgr2.mainScope.launch { InterstitialLoadFailedAction(mgr2).run() }
                }
            }
            2 -> {
                val TAG: String = EventManager.TAG
                // The cast inside this template smart-casts target, so target.key below reads the
                // placement's key.
                LogHelper.logVerbose(TAG, "sendInterstitialExpiryDetectedEvent() :: placement=${(target as AdPlacement2)}, age=${index}min")
                val params = LinkedHashMap<String, String>()
                params.put("ad_placement", target.key)
                // index carries the ad age in minutes here, sent as a string.
                params.put("ad_age_minutes", index.toString())
                EventManager.trackEvent("interstitial_expiry_detected", params)
            }
            else -> {
                // Any other kind: writes index into a video record row, matched by the key that
                // keyOf derives from the metadata.
                val recordDao = VideoRecordsUtil.recordDao
                val videoKey: String? = VideoRecordsUtil.keyOf(target as VideoMetaData)
                val roomDb = recordDao.__db
                // Room check that this blocking write is not made inside a suspending transaction.
                roomDb.assertNotSuspendingTransaction()

                val sharedStatement = recordDao.updateStatement
                // The shared statement is bound with index at position 1 and the key at position
                // 2. A null key binds SQL NULL.
                val stmt = sharedStatement.acquire()
                stmt.bindLong(1, index.toLong())
                if (videoKey == null) {
                    stmt.bindNull(2)
                } else {
                    stmt.bindString(2, videoKey)
                }

                // The nested finally blocks ensure endTransaction() runs even if the update throws,
                // and the statement is always handed back to sharedStatement.
                try {
                    roomDb.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        // If executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls the update back.
                        roomDb.setTransactionSuccessful()
                    } finally {
                        roomDb.endTransaction()
                    }
                } finally {
                    sharedStatement.release(stmt)
                }
            }
        }
    }
}
