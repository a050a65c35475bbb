/*
 * Places whichever ad object the manager has loaded into one FrameLayout and reports readiness
 * through the manager's AdLoadListener. BannerAdInflater reads the ad, placement, activity and
 * callback from BannerRectangularAdManager and branches on the ad's runtime type. Ready-made
 * Google and AppLovin banner views are moved in as they are. Google and AppLovin native ads are
 * bound into layouts chosen by the placement shape. Pi campaign banners are loaded with Glide, and
 * their ready callback is left to PiCampaignImageListener, which runs once the image arrives. Each
 * branch that adds a view clears the container first.
 */
package ads

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import app.wrapper.RateUsConfig
import com.bumptech.glide.request.RequestListener
import pi.logger.LogHelper

/**
 * Inflates a loaded ad object into the given container view.
 */
class BannerAdInflater(
    private val adManager: BannerRectangularAdManager,
    private val adHolderView: FrameLayout,
) {

    /**
     * Touches the view hierarchy, so it has to run on the main thread. If the ad object is null or
     * is none of the handled types, nothing is added and the callback is never called.
     */
    fun inflateAd() {
        val tag = BannerRectangularAdManager.TAG
        val adObject: Any? = adManager.adObject
        val adPlacement: AdPlacement2 = adManager.adPlacement
        val activity: AppCompatActivity = adManager.activity
        val callback: AdLoadListener = adManager.callback
        val adContainerView: FrameLayout = adHolderView

        if (adObject is AdView) {
            val adView = adObject
            // A banner view reused from an earlier placement may still sit in another container,
            // and addView throws IllegalStateException for a view that already has a parent, so it
            // is detached first.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            adContainerView.removeAllViews()
            adContainerView.addView(adView)
            // The callback receives the container, not the ad view itself.
            callback.onAdViewReady(adContainerView)
            return
        }

        // Only RECTANGLE and BANNER are rendered. Any other shape only logs
        // an error and returns without calling the callback.
        if (adObject is NativeAd) {
            val nativeAd = adObject
            when (adPlacement.type) {
                AdSize2.RECTANGLE -> {
                    // Inflated with no parent, so the root's own layout_ attributes from XML are
                    // not applied. The root must be a NativeAdView, because it is cast to one
                    // below.
                    val layout: View = activity.layoutInflater.inflate(R.layout.ad_ui_banner_media_content_with_icon_headline_body_cta_rectangle, null, false)

                    // The six views are looked up in nested order, and the first one missing in
                    // that order reaches its matching throw further down. For example, if adCTA
                    // and adIcon are both absent, the message names adCTA.
                    val adIconIV = layout.findViewById<TextView>(R.id.adIconIV)
                    if (adIconIV != null) {
                        val adSubTitleTV = layout.findViewById<TextView>(R.id.adSubTitleTV)
                        if (adSubTitleTV != null) {
                            val adCTA = layout.findViewById<TextView>(R.id.adCTA)
                            if (adCTA != null) {
                                val adIcon = layout.findViewById<ImageView>(R.id.adIcon)
                                if (adIcon != null) {
                                    val mediaView = layout.findViewById<MediaView>(R.id.gadMedia)
                                    if (mediaView != null) {
                                        val adTitleTV = layout.findViewById<TextView>(R.id.adTitleTV)
                                        if (adTitleTV != null) {
                                            // Throws ClassCastException if the layout root is not
                                            // a NativeAdView.
                                            val nativeAdLayout = layout as NativeAdView
                                            val mediaContent: MediaContent? = nativeAd.mediaContent
                                            val headline: String? = nativeAd.headline
                                            val icon = nativeAd.icon
                                            val logo: Drawable? = icon?.drawable
                                            val body: String? = nativeAd.body
                                            val callToActionText: String? = nativeAd.callToAction

                                            // Without media content, the MediaView is still
                                            // registered below but gets no content.
                                            if (mediaContent != null) {
                                                mediaView.setMediaContent(mediaContent)
                                            }
                                            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)

                                            adTitleTV.text = headline
                                            if (logo != null) {
                                                adIcon.setImageDrawable(logo)
                                            }
                                            if (body != null) {
                                                adSubTitleTV.text = body
                                            } else {
                                                // INVISIBLE keeps the space the view takes up, so
                                                // the other views keep their positions.
                                                adSubTitleTV.visibility = View.INVISIBLE
                                            }
                                            // Without call-to-action text, the layout's own text
                                            // for adCTA stays in place.
                                            if (callToActionText != null) {
                                                adCTA.text = callToActionText
                                            }

                                            // setNativeAd is called only after all asset views are
                                            // assigned to the NativeAdView.
                                            nativeAdLayout.mediaView = mediaView
                                            nativeAdLayout.iconView = adIcon
                                            nativeAdLayout.headlineView = adTitleTV
                                            nativeAdLayout.bodyView = adSubTitleTV
                                            nativeAdLayout.callToActionView = adCTA
                                            nativeAdLayout.setNativeAd(nativeAd)
                                            nativeAdLayout.visibility = View.VISIBLE

                                            adContainerView.removeAllViews()
                                            adContainerView.addView(nativeAdLayout)
                                            callback.onAdViewReady(adContainerView)
                                            return
                                        }
                                        val missingId = R.id.adTitleTV
                                        val resourceName = layout.resources.getResourceName(missingId)
                                        // The message carries the resource name in the
                                        // package:type/entry form that getResourceName returns.
                                        throw NullPointerException("Missing required view with ID: $resourceName")
                                    }
                                    val missingId2 = R.id.gadMedia
                                    val resourceName2 = layout.resources.getResourceName(missingId2)
                                    throw NullPointerException("Missing required view with ID: $resourceName2")
                                }
                                val missingId3 = R.id.adIcon
                                val resourceName3 = layout.resources.getResourceName(missingId3)
                                throw NullPointerException("Missing required view with ID: $resourceName3")
                            }
                            val missingId4 = R.id.adCTA
                            val resourceName4 = layout.resources.getResourceName(missingId4)
                            throw NullPointerException("Missing required view with ID: $resourceName4")
                        }
                        val missingId5 = R.id.adSubTitleTV
                        val resourceName5 = layout.resources.getResourceName(missingId5)
                        throw NullPointerException("Missing required view with ID: $resourceName5")
                    }
                    val missingId6 = R.id.adIconIV
                    val resourceName6 = layout.resources.getResourceName(missingId6)
                    throw NullPointerException("Missing required view with ID: $resourceName6")
                }

                AdSize2.BANNER -> {
                    val adStyle: String = RateUsConfig.getString("banner_native_ad_layout_style")
                    // Only the exact value "old" picks the vertical layout. "new" and every other
                    // value select the same square layout.
                    val layoutId: Int = if ("new" == adStyle) R.layout.ad_ui_get_the_media_icon_head_body_tail_button_square else if ("old" == adStyle) R.layout.ad_ui_square_native_media_icon_head_body_tail_button_vertical else R.layout.ad_ui_get_the_media_icon_head_body_tail_button_square

                    adContainerView.removeAllViews()
                    // Inflating with a parent attaches the views to the container and returns the
                    // container itself. That makes the FrameLayout cast hold, and the lookups
                    // below search the newly added tree.
                    val inflatedLayout: View = activity.layoutInflater.inflate(layoutId, adContainerView) as FrameLayout
                    // Each !! throws NullPointerException if the chosen layout lacks that id.
                    val nativeAdViewLayout = inflatedLayout.findViewById<NativeAdView>(R.id.clyt_free_pik_native)!!
                    val adTitle = inflatedLayout.findViewById<TextView>(R.id.adTitleTV)!!
                    val adBody = inflatedLayout.findViewById<TextView>(R.id.adSubTitleTV)!!
                    val adType = inflatedLayout.findViewById<TextView>(R.id.adCTA)!!
                    val ivAdIcon = inflatedLayout.findViewById<ImageView>(R.id.adIcon)!!

                    nativeAd.mediaContent
                    val title2: String? = nativeAd.headline
                    val logo2: Drawable? = nativeAd.icon?.drawable
                    val body2: String? = nativeAd.body
                    val callToActionText2: String? = nativeAd.callToAction

                    adTitle.text = title2
                    if (logo2 != null) {
                        ivAdIcon.setImageDrawable(logo2)
                    } else {
                        // Unlike the rectangle shape, a missing icon or call-to-action hides its
                        // view instead of keeping the layout default.
                        ivAdIcon.visibility = View.INVISIBLE
                    }
                    if (body2 != null) {
                        adBody.text = body2
                    } else {
                        adBody.visibility = View.INVISIBLE
                    }
                    if (callToActionText2 != null) {
                        adType.text = callToActionText2
                    } else {
                        adType.visibility = View.INVISIBLE
                    }

                    nativeAdViewLayout.iconView = ivAdIcon
                    nativeAdViewLayout.headlineView = adTitle
                    nativeAdViewLayout.bodyView = adBody
                    // No media view is registered for this shape, so no media is bound.
                    nativeAdViewLayout.callToActionView = adType

                    val ctaColor: String = RateUsConfig.getString("banner_ads_cta_color")
                    if ("transparent" != ctaColor) {
                        // -1 is the ARGB int 0xFFFFFFFF, opaque white. Only the exact value
                        // "transparent" keeps the layout's own button styling.
                        adType.setTextColor(-1)
                        adType.background = activity.getDrawable(R.drawable.back_get_red)
                    }

                    nativeAdViewLayout.setNativeAd(nativeAd)
                    nativeAdViewLayout.visibility = View.VISIBLE

                    // The inflated tree is still inside the container, so it is cleared again.
                    // addView needs nativeAdViewLayout to have no parent at this point.
                    adContainerView.removeAllViews()
                    adContainerView.addView(nativeAdViewLayout)
                    callback.onAdViewReady(adContainerView)
                    return
                }

                else -> {
                    LogHelper.logError(tag, "inflateAd() :: we should not come here")
                    return
                }
            }
        }

        if (adObject is MaxAdView) {
            val maxAdView = adObject
            // Detached for the same reason as the Google banner above.
            if (maxAdView.parent != null) {
                (maxAdView.parent as ViewGroup).removeView(maxAdView)
            }
            adContainerView.removeAllViews()
            maxAdView.visibility = View.VISIBLE
            adContainerView.addView(maxAdView)
            // Auto-refresh is started only after the view is attached and made visible.
            maxAdView.startAutoRefresh()
            callback.onAdViewReady(adContainerView)
            return
        }

        if (adObject is MaxAd) {
            val maxAd = adObject
            when (adPlacement.type) {
                AdSize2.BANNER -> {
                    // A MaxAd without a native ad adds nothing and never calls the callback.
                    if (maxAd.nativeAd != null) {
                        // The binder maps the layout's ids to asset slots. The square layout binds
                        // no media container, so no media is shown.
                        val viewBinder = MaxNativeAdViewBinder.Builder(R.layout.applovin_native_square)
                            .setTitleTextViewId(R.id.title_text_view)
                            .setBodyTextViewId(R.id.body_text_view)
                            .setIconImageViewId(R.id.icon_image_view)
                            .setCallToActionButtonId(R.id.cta_button)
                            .setOptionsContentViewGroupId(R.id.options_view)
                            .build()
                        val maxNativeAdView = MaxNativeAdView(viewBinder, activity.applicationContext)

                        val loader = adManager.nativeAdLoader
                        // If the manager has no loader, the unrendered view is still added and
                        // reported ready.
                        loader?.render(maxNativeAdView, maxAd)

                        val ctaButton = maxNativeAdView.findViewById<Button>(R.id.cta_button)
                        if (ctaButton != null) {
                            val ctaColor2: String = RateUsConfig.getString("banner_ads_cta_color")
                            if ("transparent" != ctaColor2) {
                                ctaButton.setTextColor(-1)
                                ctaButton.background = activity.getDrawable(R.drawable.back_get_red)
                            }
                        }

                        adContainerView.removeAllViews()
                        adContainerView.addView(maxNativeAdView)

                        val pendingAdIndex = adManager.pendingAdIndex
                        // A negative index means no pending event. A non-negative one posts an
                        // AdEventLambda to the main thread, using the SDK's network name or
                        // "Applovin" when that name is null.
                        if (pendingAdIndex >= 0) {
                            val networkName = maxAd.networkName ?: "Applovin"
                            adManager.runOnMainThread(AdEventLambda(adManager, pendingAdIndex, "APPLOVIN", networkName, 1))
                        }

                        callback.onAdViewReady(adContainerView)
                    }
                }

                AdSize2.RECTANGLE -> {
                    val nativeAd = maxAd.nativeAd
                    if (nativeAd != null) {
                        // The aspect ratio is only logged, and it does not affect sizing here.
                        LogHelper.logVerbose(tag, "inflateApplovinRectangleShapedNativeAd: mediaContentAspectRatio = " + nativeAd.mediaContentAspectRatio)

                        val viewBinder2 = MaxNativeAdViewBinder.Builder(R.layout.applovin_native_rectangle)
                            .setTitleTextViewId(R.id.title_text_view)
                            .setBodyTextViewId(R.id.body_text_view)
                            .setIconImageViewId(R.id.icon_image_view)
                            .setMediaContentViewGroupId(R.id.media_view_container)
                            .setCallToActionButtonId(R.id.cta_button)
                            .setOptionsContentViewGroupId(R.id.options_view)
                            .build()

                        val maxNativeAdView2 = MaxNativeAdView(viewBinder2, activity.applicationContext)
                        // Unlike the square shape, this one applies no call-to-action color from
                        // config.
                        adManager.nativeAdLoader?.render(maxNativeAdView2, maxAd)

                        adContainerView.removeAllViews()
                        adContainerView.addView(maxNativeAdView2)

                        val pendingAdIndex2 = adManager.pendingAdIndex
                        if (pendingAdIndex2 >= 0) {
                            val networkName2 = maxAd.networkName ?: "Applovin"
                            adManager.runOnMainThread(AdEventLambda(adManager, pendingAdIndex2, "APPLOVIN", networkName2, 1))
                        }

                        callback.onAdViewReady(adContainerView)
                    }
                }

                else -> {
                    // Any other placement shape only logs and returns without calling the
                    // callback.
                    LogHelper.logError(tag, "inflateAd() :: we should not come here")
                }
            }
            return
        }

        if (adObject is PiCampaignInfo) {
            // With a dead activity nothing is added and the callback is never called.
            if (adManager.isActivityAlive(activity)) {
                val piCampaignBannerAdSize: AdSize2 = adPlacement.type
                val campaignInfo: PiCampaignInfo = adObject
                // Inflated without a parent, and the root is cast to ConstraintLayout, so it must
                // be one.
                val campaignLayoutView: View = activity.layoutInflater.inflate(R.layout.activity_pi_camping_ad_ui, null)
                val campaignLayout = campaignLayoutView as ConstraintLayout

                adContainerView.removeAllViews()
                adContainerView.addView(campaignLayout)
                // The container becomes visible before the image arrives. PiCampaignImageListener
                // hides it again if the load fails.
                adContainerView.visibility = View.VISIBLE

                val adImage = campaignLayout.findViewById<ImageView>(R.id.ivAdImg)!!
                // The carousel image fills both dimensions, while the square
                // and other shapes get a fixed height of 55 dp. For example, at density 2.0 that
                // is 110 px.
                val layoutParams: ViewGroup.LayoutParams = when (piCampaignBannerAdSize) {
                    AdSize2.RECTANGLE -> ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                    AdSize2.BANNER -> {
                        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, activity.resources.displayMetrics).toInt()
                        ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, px)
                    }
                    else -> {
                        val px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, activity.resources.displayMetrics).toInt()
                        // A plain ViewGroup.LayoutParams carries no constraint attributes.
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px2)
                    }
                }
                adImage.layoutParams = layoutParams

                campaignLayout.setVisibility(View.VISIBLE)

                // Glide.with(activity) ties the request to the activity's lifecycle.
                val glide = Glide.with(activity)
                val imageRequest = glide.load(campaignInfo.imgUrl)

                // The listener takes over the ready callback, the impression tracking and the
                // click handling for this banner.
                val listener: RequestListener<Drawable> = PiCampaignImageListener(adManager, adContainerView, campaignInfo, piCampaignBannerAdSize, campaignLayout)
                val request = imageRequest.listener(listener).fitCenter() as RequestBuilder<*>
                // into() starts the asynchronous load, so inflateAd returns before either listener
                // method runs.
                request.into(adImage)
            }
        }
    }
}
