package scroll

import app.media2.ScrollFetcher
import com.futuremind.recyclerviewfastscroll.FastScroller

/** Feeds the fast scroller's handle state to [fetcher]. */
class HandleStateListener(val fetcher: ScrollFetcher, val kind: Int) : FastScroller.OnHandleStateChangeListener {
    override fun onHandleStateChanged(grabbed: Boolean) {
        fetcher.dragging = grabbed
        fetcher.update()
    }
}
