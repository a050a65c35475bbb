package ads

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager

/**
 * Load listener of a banner placement shown in [container]: a loaded ad is put into the container
 * and shown; when no ad comes, the container is hidden so the screen keeps its own layout. The
 * managers may report from a background thread, so the view work is posted to the main thread.
 */
abstract class BannerContainerCallback(val container: FrameLayout) : AdLoadListener {

    /** The manager of the placement; null once the screen has dropped it. */
    abstract val manager: BannerRectangularAdManager?

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAdLoaded() {
        mainHandler.post { manager?.showIn(container) }
    }

    override fun onAdViewReady(view: View) {
        mainHandler.post { container.visibility = View.VISIBLE }
    }

    override fun onAdFailed() {
        mainHandler.post { container.visibility = View.GONE }
    }
}
