/*
 * Coroutine body that tries a campaign ad as one step of a BannerRectangularAdManager waterfall.
 * It reads a JSON string from RateUsConfig, chosen by the placement's AdSize2, and parses it with
 * Gson into a PiCampaignInfo. If the activity is alive and the campaign has a name, a click URL
 * and an image URL, it preloads the image with Glide, and BannerCampaignImageCallback then reports
 * success or moves on. Any other outcome moves straight to step retryIndex + 1. The body has no
 * suspension point, so it runs to completion in one call.
 */
package ads;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import app.wrapper.RateUsConfig;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import pi.logger.LogHelper;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class BannerCampaignLoadCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final BannerRectangularAdManager adManager;
    public final int retryIndex;

    public BannerCampaignLoadCoroutine(BannerRectangularAdManager adManager, int retryIndex, Continuation continuation) {
        super(2, continuation);
        this.adManager = adManager;
        this.retryIndex = retryIndex;
    }

    @Override
    public Continuation create(Object obj, Continuation completion) {
        return new BannerCampaignLoadCoroutine(adManager, retryIndex, completion);
    }

    @Override
    public Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {

        // Builds a fresh instance for this continuation and runs its body at once, the usual shape
        // of a two-argument suspend lambda.
        return ((BannerCampaignLoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        Object suspendState = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        PiCampaignInfo campaignAd;
        int placementIndex;

        // The campaign JSON to read depends on the placement's ad size
        AdSize2 type = adManager.adPlacement.type;
        placementIndex = type.ordinal();
        // Ordinal 1 reads the rectangle campaign key; ordinal 0 and every other ordinal read the
        // banner key.
        if (placementIndex == 0) {
            String jsonBanner = RateUsConfig.getString("pi_campaign_banner_json");
            Gson gson = new Gson();
            campaignAd = gson.fromJson(jsonBanner, PiCampaignInfo.class);
        } else if (placementIndex == 1) {
            String jsonBanner = RateUsConfig.getString("pi_campaign_rectangle_json");
            Gson gson = new Gson();
            campaignAd = gson.fromJson(jsonBanner, PiCampaignInfo.class);
        } else {
            String jsonBanner = RateUsConfig.getString("pi_campaign_banner_json");
            Gson gson = new Gson();
            campaignAd = gson.fromJson(jsonBanner, PiCampaignInfo.class);
        }
        AppCompatActivity activity = adManager.activity;

        // When the activity is not alive, control also falls through to the end, so the waterfall
        // still advances. The image callback, by contrast, stops once the activity is gone.
        if (adManager.isActivityAlive(activity) && campaignAd != null) {
            String campaignName = campaignAd.getCampaignName();
            // Empty strings are rejected the same way as null, so a campaign with a blank name,
            // click URL or image URL counts as unusable.
            if (campaignName != null && campaignName.length() != 0) {
                String clickUrl = campaignAd.getClickUrl();
                if (clickUrl != null && clickUrl.length() != 0) {
                    String imageUrl = campaignAd.getImgUrl();
                    if (imageUrl != null && imageUrl.length() != 0) {
                        RequestBuilder requestBuilder = ((RequestBuilder) Glide.with(activity).load(campaignAd.getImgUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .listener(new BannerCampaignImageCallback(adManager, campaignAd, retryIndex));
                        // preload() only fills Glide's cache, with DiskCacheStrategy.ALL; the
                        // outcome reaches the manager solely through the listener.
                        requestBuilder.preload();
                        return Unit.INSTANCE;
                    }
                }
            }
        }
        // Campaign unusable: move on to the next network
        LogHelper.logInfo(BannerRectangularAdManager.TAG, "loadPiCampaignBannerAd() :: PiNativeBannerCampaign details not available. Load failed");
        adManager.loadAdInternal(retryIndex + 1);
        return Unit.INSTANCE;
    }
}
