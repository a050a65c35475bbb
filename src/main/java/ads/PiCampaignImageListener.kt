/*
 * Reacts to the outcome of the Glide load of a Pi campaign banner image started by
 * BannerAdInflater. When the image arrives while the activity is alive, it reports the container
 * ready, logs and tracks an impression, and makes the campaign layout clickable. On failure it
 * logs and hides the container.
 */
package ads

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.GlideException
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import app.analytics.EventManager
import app.player.ui.SelectionClickListener
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import pi.logger.LogHelper

/**
 * Internal listener for loading Pi campaign image banner.
 */
class PiCampaignImageListener(
    private val adManager: BannerRectangularAdManager,
    private val adHolderView: FrameLayout,
    private val campaignInfo: PiCampaignInfo,
    private val adType: AdSize2,
    private val campaignLayout: ConstraintLayout,
) : RequestListener<Drawable> {

    /**
     * The ready callback, the impression event and the click handler all wait for the image, so a
     * campaign whose image never loads is never counted or clickable. With a dead activity none of
     * them run, yet false is still returned.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (adManager.isActivityAlive(adManager.activity)) {
            adManager.callback.onAdViewReady(adHolderView)
            val tag = BannerRectangularAdManager.TAG
            val sb = StringBuilder("inflatePiCampaignBannerAd() :: PiCampaignBanner '")
            sb.append(campaignInfo.campaignName)
            sb.append("'")
            sb.append(" Impression")
            LogHelper.logInfo(tag, sb.toString())

            val adTypeStr = adType.toString()
            val campaignName = campaignInfo.campaignName
            val adPlacement = adManager.adPlacement
            // LinkedHashMap keeps the params in insertion order: placement key, shape, then
            // campaign name.
            val params = LinkedHashMap<String, String>()
            params.put("ad_placement", adPlacement.key)
            params.put("ad_shape", adTypeStr)
            params.put("campaign_name", campaignName)
            EventManager.trackEvent("pi_campaign_impression", params)

            campaignLayout.setOnClickListener(
                SelectionClickListener(
                    adManager,
                    campaignInfo,
                    adType,
                    2
                )
            )
        }
        // false lets Glide put the image into the target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        val tag = BannerRectangularAdManager.TAG
        val sb = StringBuilder("inflatePiCampaignBannerAd() :: PiCampaignBanner '")
        sb.append(campaignInfo.campaignName)
        sb.append("'")
        sb.append(" Image load failed")
        LogHelper.logInfo(tag, sb.toString())

        if (adManager.isActivityAlive(adManager.activity)) {
            adHolderView.setVisibility(View.GONE)
        }
        // true tells Glide the failure is handled, so the target's own failure handling is
        // skipped. The ad callback is never called on this path.
        return true
    }

}
