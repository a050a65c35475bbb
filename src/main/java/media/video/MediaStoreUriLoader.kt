package media.video

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil
import com.bumptech.glide.load.data.mediastore.ThumbFetcher
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.signature.ObjectKey
import android.content.Context
import android.net.Uri

/**
 * MediaStore URI loader whose [mode] selects the claim/build logic:
 *   - 0: `content://media` URIs, loaded through [VideoThumbFetcher]
 *   - 1: any MediaStore URI, loaded as its file through [MediaStoreFileLoader]
 *   - 2: MediaStore URIs without a `video` path segment, queried at no more than 512x384
 *   - 3: MediaStore video URIs queried at no more than 512x384 whose [VideoDecoder.TARGET_FRAME]
 *     option is -1
 */
@Suppress("UNCHECKED_CAST")
class MediaStoreUriLoader : ModelLoader<Uri, Any> {

    val mode: Int
    val context: Context

    /**
     * Stores the application context instead of the one passed in.
     */
    constructor(context: Context, mode: Int) {
        this.mode = mode
        this.context = context.applicationContext
    }

    /** Keeps [context] as passed instead of taking its application context. */
    constructor(context: Context, mode: Int, keepContext: Boolean) {
        this.mode = mode
        this.context = context
    }

    override fun handles(model: Uri): Boolean {
        return when (mode) {
            // Only the scheme and authority are checked; any path is accepted.
            0 -> "content" == model.scheme && "media" == model.authority
            1 -> MediaStoreUtil.isMediaStoreUri(model)
            // Modes 2 and 3 split URIs on the "video" path segment, so a URI matches at most one
            // of them.
            2 -> MediaStoreUtil.isMediaStoreUri(model) && !model.pathSegments.contains("video")
            else -> MediaStoreUtil.isMediaStoreUri(model) && model.pathSegments.contains("video")
        }
    }

    override fun buildLoadData(
        model: Uri,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Any>? {
        // A null return leaves the model to the other registered loaders.
        return when (mode) {
            0 -> {
                // Always passes the application context, whichever constructor set the context
                // field.
                ModelLoader.LoadData(ObjectKey(model), VideoThumbFetcher(context.applicationContext, model, width, height) as DataFetcher<Any>)
            }
            1 -> {
                MediaStoreFileLoader(context).buildLoadData(model, width, height, options) as ModelLoader.LoadData<Any>
            }
            2 -> {
                // Int.MIN_VALUE is rejected explicitly. A 512x384 request passes, while 513x100
                // returns null.
                if (width == Int.MIN_VALUE || height == Int.MIN_VALUE || width > 512 || height > 384) {
                    // Big query -> let Glide's default decoder chain run.
                    return null
                }
                ModelLoader.LoadData(ObjectKey(model), ThumbFetcher.buildImageFetcher(context, model) as DataFetcher<Any>)
            }
            else -> {
                if (width == Int.MIN_VALUE || height == Int.MIN_VALUE || width > 512 || height > 384) {
                    return null
                }
                // A missing option, or any value other than -1, returns null, so only requests
                // carrying -1 use this path.
                val frame = options.get(VideoDecoder.TARGET_FRAME)
                if (frame == null || frame != -1L) return null
                ModelLoader.LoadData(ObjectKey(model), ThumbFetcher.buildVideoFetcher(context, model) as DataFetcher<Any>)
            }
        }
    }

}
