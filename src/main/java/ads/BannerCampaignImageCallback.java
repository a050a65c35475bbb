/*
 * Glide listener for a campaign banner image that BannerCampaignLoadCoroutine preloads at
 * waterfall step retryIndex. On success, the manager's ad object becomes the campaign itself, not
 * the drawable, and its callback is told the ad loaded. On failure, the manager moves to step
 * retryIndex + 1, but only while its activity is alive.
 */
package ads;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager;

import pi.logger.LogHelper;

public final class BannerCampaignImageCallback implements RequestListener<Drawable> {
    public final PiCampaignInfo campaign;
    public final BannerRectangularAdManager adManager;
    public final int retryIndex;

    public BannerCampaignImageCallback(BannerRectangularAdManager adManager, PiCampaignInfo campaign, int retryIndex) {
        this.adManager = adManager;
        this.campaign = campaign;
        this.retryIndex = retryIndex;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = resource;
        PiCampaignInfo campaignFinal = campaign;
        adManager.setAdObject(campaignFinal);
        adManager.callback.onAdLoaded();
        // Returning false lets Glide deliver the resource to its target as usual.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "loadPiCampaignBannerAd() :: PiNativeBannerCampaign " + campaign.getCampaignName() + " Image load failed");
        if (adManager.isActivityAlive(adManager.activity))
            adManager.loadAdInternal(retryIndex + 1);
        // Returning true marks the failure as handled, so Glide does not pass it on to the target.
        return true;
    }
}
