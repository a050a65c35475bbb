package media.video

import Z3.p_2
import Z3.q_2
import Z3.v_2
import android.content.Context
import android.net.Uri

/**
 * Factory returning a [MediaStoreUriLoader] in mode 0, which loads
 * `content://media` URIs through [VideoThumbFetcher].
 */
internal class ThumbnailLoaderFactory(private val context: Context) :
    q_2<Uri, Any> {
    /**
     * A new loader is built on each call; multiFactory is not used.
     */
    override fun S0(multiFactory: v_2): p_2<Uri, Any> {
        return MediaStoreUriLoader(context.applicationContext, 0, false)
    }
}
