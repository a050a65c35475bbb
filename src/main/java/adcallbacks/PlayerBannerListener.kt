package adcallbacks

import ads.AdLoadListener
import android.view.View
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/**
 * Load listener of the player's rectangle banner: a loaded ad waits for the pause that shows it
 * (PlayerActivity's bannerAdLoaded).
 */
class PlayerBannerListener(private val activity: PlayerActivity) : AdLoadListener {
    override fun onAdLoaded() {
        activity.bannerAdLoaded = true
    }

    override fun onAdViewReady(view: View) {}

    override fun onAdFailed() {
        activity.bannerAdLoaded = false
    }
}
