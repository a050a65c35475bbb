/*
 * Routes three unrelated callbacks through one class: each secondary constructor fixes kind and
 * fills the untyped owner, d and e fields, and the matching callback casts them back. A value that
 * does not match its cast throws ClassCastException. A paid ad event uses the owner's networkNames
 * at index to get the network name and ad type, takes the loaded adapter response info from the ad
 * in e, and passes all of it to EventManager.trackAdPaidRevenue. A media source callback replays a
 * load start on the dispatcher in owner. A purchase acknowledgement either stores the purchase or
 * schedules another acknowledge attempt through the billing manager in owner.
 */
package ads

import app.analytics.EventManager
import app.billing2.BillingManagerImpl
import androidx.media3.common.util.Consumer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.lantarix.pivideoplayer.ads.AbstractAdManager
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import kotlinx.coroutines.launch
import pi.logger.LogHelper

/**
 * Shared listener selected by [kind]: kinds 0 and 1 report banner paid events, other ad
 * kinds report interstitial paid events, kind 3 forwards a load event to a media source
 * listener and kind 4 handles a purchase acknowledgement result.
 */
class AdPaidEventListener private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val index: Int,
    private val d: Any?,
    private val e: Any?
) : OnPaidEventListener, Consumer<MediaSourceEventListener>, AcknowledgePurchaseResponseListener {

    /**
     * Kinds 0 and 1 differ only in the source of the response info. Kind 0 casts e to NativeAd, kind
     * 1 casts it to AdView, and both read d as the ad unit id.
     */
    override fun onPaidEvent(value: AdValue) = when (kind) {
        // index must be a valid position in owner.networkNames, or the lookup throws
        // IndexOutOfBoundsException.
        0 -> {
            val owner = owner as BannerRectangularAdManager
            val loadedAd = e as NativeAd
            val networkName = owner.networkNames[index]
            val adTypeString = AdConfigLookup.getAdTypeForWaterfall(networkName)

            // Stays null when the ad has no response info or nothing was loaded, and is passed on
            // as null.
            val responseInfo: AdapterResponseInfo? = loadedAd.responseInfo?.loadedAdapterResponseInfo
            EventManager.trackAdPaidRevenue(owner.adPlacement, adTypeString, networkName, d as String, value, responseInfo)
        }
        1 -> {
            val owner = owner as BannerRectangularAdManager
            val adView = e as AdView

            val networkName = owner.networkNames[index]
            val adTypeString = AdConfigLookup.getAdTypeForWaterfall(networkName)

            val responseInfo: AdapterResponseInfo? = adView.responseInfo?.loadedAdapterResponseInfo

            EventManager.trackAdPaidRevenue(owner.adPlacement, adTypeString, networkName, d as String, value, responseInfo)
        }
        else -> {
            // The branch runs for every kind other than 0 and 1, so owner must be an
            // InterstitialAdManager and e an InterstitialAd.
            val owner = owner as InterstitialAdManager
            val interstitialAd = e as InterstitialAd

            val networkName = owner.networkNames[index]
            val adTypeString = AdConfigLookup.getAdTypeForWaterfall(networkName)

            val responseInfo: AdapterResponseInfo? = interstitialAd.responseInfo?.loadedAdapterResponseInfo
            EventManager.trackAdPaidRevenue(owner.adPlacement, adTypeString, networkName, d as String, value, responseInfo)
        }
    }

    /** Forwards the stored load event to the given media source listener. */
    override fun accept(t: MediaSourceEventListener) {
        // After the first cast Kotlin smart-casts the private val owner to EventDispatcher, so
        // owner.mediaPeriodId needs no second cast.
        t.onLoadStarted(
            (owner as MediaSourceEventListener.EventDispatcher).windowIndex,
            owner.mediaPeriodId,
            d as LoadEventInfo,
            e as MediaLoadData
        )
    }

    /** Handles the result of acknowledging a purchase, retrying up to three attempts. */
    override fun onAcknowledgePurchaseResponse(ackResult: BillingResult) {
        // In this kind d holds the product id, e the nullable order id and index the attempt
        // number, as set by the four-argument constructor.
        val productId = d as String
        val billingManager = owner as BillingManagerImpl
        val orderId = e as String?
        val attemptNumber = index

        // 0 is the billing OK response code
        if (ackResult.responseCode == 0) {
            LogHelper.logInfo("PiBillingManagerImpl", "acknowledgePurchase() :: Purchase acknowledged for: $productId")

            // The insert runs in the manager's coroutine scope, so this callback returns before
            // the record is stored.
            billingManager.coroutineScope.launch { billingManager.insertPurchaseRecord(productId) }
        } else {
            LogHelper.logError("PiBillingManagerImpl", "acknowledgePurchase() :: Failed to acknowledge purchase (attempt $attemptNumber): ${ackResult.debugMessage}")

            // With attempt 1 or 2 a retry is launched with the same attempt number, order id and
            // product id. With attempt 3 or more the code logs and reports instead.
            if (attemptNumber < 3) {
                billingManager.coroutineScope.launch { billingManager.retryAcknowledge(attemptNumber, orderId, productId) }
            } else {
                LogHelper.logError("PiBillingManagerImpl", "acknowledgePurchase() :: Max retries reached for $productId. Will retry on next app start.")
                val errorMessage = "Max retries (3) exhausted for $productId: ${ackResult.debugMessage}"
                // The report carries the billing response code so the cause of the last failure is
                // kept.
                BillingManagerImpl.reportBillingError("acknowledge_purchase_max_retries", errorMessage, ackResult.responseCode)
            }
        }
    }

    /**
     * s becomes d, which the paid-event kinds read as the ad unit id, and adView becomes e. The
     * caller passes kind last, but it goes first to the primary constructor.
     */
    constructor(owner: AbstractAdManager, i: Int, s: String, adView: Any?, kind: Int) : this(kind, owner, i, s, adView)

    /**
     * Fixes kind 4. d is the product id, r becomes e as the order id, and index becomes the
     * attempt number.
     */
    constructor(d: String?, billingManager: BillingManagerImpl, index: Int, r: String) : this(4, billingManager, index, d, r)

    /**
     * Fixes kind 3. The dispatcher is kept as owner and loadInfo and loadData as d and e. accept
     * does not read i.
     */
    constructor(dispatcher: MediaSourceEventListener.EventDispatcher, loadInfo: LoadEventInfo, loadData: MediaLoadData, i: Int) : this(3, dispatcher, i, loadInfo, loadData)

}
