package scroll

import androidx.recyclerview.widget.RecyclerView
import app.media2.ScrollFetcher

/** Feeds a list's scroll state to [fetcher]: only a fling (SETTLING) pauses the thumbnails. */
class ThrottleScrollListener(val fetcher: ScrollFetcher, val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        fetcher.scrolling = newState == RecyclerView.SCROLL_STATE_SETTLING
        fetcher.update()
    }
}
