package app.media2

import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager

/**
 * Glide throttling of a list screen: thumbnail requests are paused while the list flings or the
 * fast scroller's handle is dragged, and resumed once both stop.
 */
class ScrollFetcher(val lifecycleOwner: LifecycleOwner, val requestManager: RequestManager) {
    /** The list is settling after a fling. */
    @JvmField var scrolling = false

    /** The fast scroller's handle is held. */
    @JvmField var dragging = false

    /** Pauses or resumes the screen's requests to match the two flags. */
    fun update() {
        if (scrolling || dragging) requestManager.pauseRequests() else requestManager.resumeRequests()
    }
}
