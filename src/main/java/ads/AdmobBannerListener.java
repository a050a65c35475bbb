/*
 * Receives AdMob events for one banner-style AdView that a BannerRectangularAdManager created at
 * step retryIndex of its waterfall. A load failure destroys the view and asks the manager to try
 * step retryIndex + 1. A successful load hands the view to the manager and then to its callback.
 * Clicks and impressions are posted to the main thread as AdEventLambda events, tagged with the
 * mediation adapter class name.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager;

import pi.logger.LogHelper;

public final class AdmobBannerListener extends AdListener {
    public final AdView adView;
    public final BannerRectangularAdManager adManager;
    public final int retryIndex;

    public AdmobBannerListener(BannerRectangularAdManager adManager, AdView adView, int retryIndex) {
        super();
        this.adManager = adManager;
        this.adView = adView;
        this.retryIndex = retryIndex;
    }

    @Override
    public void onAdClicked() {
        BaseAdView baseAdView = adView;
        // Falls back to the text "null" when either the response info or its adapter class name is
        // missing, so the event always receives a non-null string.
        String networkInfo = baseAdView.getResponseInfo() != null ?
                (baseAdView.getResponseInfo().getMediationAdapterClassName() != null ?
                        String.valueOf(baseAdView.getResponseInfo().getMediationAdapterClassName()) : "null") : "null";

        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoaded() :: admob banner ad clicked for " + adManager.adPlacement);
        AdNetwork admob = AdNetwork.ADMOB;
        // Event code 0 marks the click; onAdImpression posts the same kind of event with code 1.
        adManager.runOnMainThread(new AdEventLambda(adManager, retryIndex, "ADMOB", networkInfo, 0));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoaded() :: admob banner ad load failed for " + adManager.adPlacement +
                " RequestConfiguration with message " + error.getMessage());
        // The failed view is destroyed before the next step starts.
        adView.destroy();
        // Advancing by one moves to the next entry of the manager's waterfall; this listener never
        // retries the same step.
        adManager.loadAdInternal(retryIndex + 1);
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        BaseAdView baseAdView = adView;
        String networkInfo = baseAdView.getResponseInfo() != null ?
                (baseAdView.getResponseInfo().getMediationAdapterClassName() != null ?
                        String.valueOf(baseAdView.getResponseInfo().getMediationAdapterClassName()) : "null") : "null";

        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdImpression() :: admob banner ad impression for " + adManager.adPlacement);
        AdNetwork admob = AdNetwork.ADMOB;
        adManager.runOnMainThread(new AdEventLambda(adManager, retryIndex, "ADMOB", networkInfo, 1));
    }

    @Override
    public void onAdLoaded() {
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "onAdLoaded() :: admob banner ad loaded for " + adManager.adPlacement);
        // The view is stored on the manager before the callback fires, so the manager already
        // holds it when the callback runs.
        adManager.setAdObject(adView);
        adManager.callback.onAdLoaded();
    }
}
