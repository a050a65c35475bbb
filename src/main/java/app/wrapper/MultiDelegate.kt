/*
 * Receives ad-load callbacks and applies them to the PlayerActivity held in delegate. A load only
 * sets bannerAdLoaded. A ready ad view is sized from the screen metrics for the orientation, shown
 * and given a close handler, then flagged as shown before updateBannerAd runs. A failure is only
 * logged. The no-argument constructor leaves delegate null, so it must be set before loads or
 * ready views arrive.
 */
package app.wrapper

import ads.AdLoadListener
import ads.AdsHelper
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.listeners.PlayerClickListener
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

open class MultiDelegate : AdLoadListener {

    /**
     * Typed Any, but onAdLoaded and onAdViewReady cast it to PlayerActivity, so a null or other
     * value makes those casts throw.
     */
    @JvmField
    var delegate: Any? = null

    // constructors of the SDK kinds (7, 13, 18, ClipData, View): moved to MultiDelegateSdkInternals.kt
    constructor(target: Any?) {
        delegate = target
    }

    constructor()

    // reportResponse, ContentInfo builder, ScaleListener, cancelAllRequests, findFallbackHolder: SDK internals, moved to MultiDelegateSdkInternals.kt
    override fun onAdLoaded() {
        LogHelper.debug(PlayerActivity.TAG, "onAdLoaded() ::")
        (delegate as PlayerActivity).bannerAdLoaded = true
    }

    // onComplete: Tasks.await continuation, moved to MultiDelegateSdkInternals.kt
    override fun onAdViewReady(inflatedAdView: View) {
        LogHelper.debug(PlayerActivity.TAG, "onAdInflated() ::")
        // The cast requires the view's layout params to be ConstraintLayout params.
        val params = inflatedAdView.layoutParams as ConstraintLayout.LayoutParams
        val orientation = inflatedAdView.context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.debug(
                AdsHelper.TAG,
                "onAdInflated() :: LANDSCAPE screen height pixels ${inflatedAdView.context.resources.displayMetrics.heightPixels}"
            )
            val screenHeight = inflatedAdView.context.resources.displayMetrics.heightPixels.toDouble()
            // Landscape sizes from screen height: at 1080 pixels the width is 864, the height is
            // 864/1.2 = 720 and the bottom margin is 1080/7.5 = 144.
            val adWidth = (0.8 * screenHeight).toInt()
            val adHeight = (adWidth / 1.2).toInt()
            params.height = adHeight
            params.width = adWidth
            params.setMargins(0, 0, 0, (screenHeight / 7.5).toInt())
            StringBuilder("onAdInflated() :: LANDSCAPE mode ad width = ").append(adWidth).append(", ad height = ")
                .append(adHeight)
        } else {
            LogHelper.debug(
                AdsHelper.TAG,
                "onAdInflated() :: PORTRAIT screen width pixels ${inflatedAdView.context.resources.displayMetrics.widthPixels}"
            )
            // Portrait sizes from screen width: 1080 pixels gives width 810 and height 675, and
            // the margins are left unchanged.
            val adWidth = (inflatedAdView.context.resources.displayMetrics.widthPixels * 0.75).toInt()
            val adHeight = (adWidth / 1.2).toInt()
            params.height = adHeight
            params.width = adWidth
            StringBuilder("onAdInflated() :: PORTRAIT mode ad width = ").append(adWidth).append(", ad height = ")
                .append(adHeight)
        }
        // Reassigning the params makes the view pick up the changed size and margins.
        inflatedAdView.layoutParams = params
        inflatedAdView.visibility = View.VISIBLE
        val activity = delegate as PlayerActivity
        activity.binding.adCloseButton.setOnClickListener(PlayerClickListener(activity, 7))
        activity.bannerAdShown = true
        activity.updateBannerAd()
    }

    // findTranscoder, findTranscodeTargets, setExtras, parseSettings, completeAll, openMenu: SDK internals, moved to MultiDelegateSdkInternals.kt
    override fun onAdFailed() {
        LogHelper.debug(PlayerActivity.TAG, "onAdLoadFailed() ::")
    }

    // z: Measurement logging, moved to MultiDelegateSdkInternals.kt
}
