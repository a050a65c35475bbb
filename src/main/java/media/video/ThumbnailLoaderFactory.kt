package media.video

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import android.content.Context
import android.net.Uri

/**
 * Factory returning a [MediaStoreUriLoader] in mode 0, which loads
 * `content://media` URIs through [VideoThumbFetcher].
 */
internal class ThumbnailLoaderFactory(private val context: Context) :
    ModelLoaderFactory<Uri, Any> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Uri, Any> {
        // Passing false keeps this already-application context as given.
        return MediaStoreUriLoader(context.applicationContext, 0, false)
    }

    override fun teardown() {}
}
