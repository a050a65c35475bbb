package media.video

import T3.i_2
import Z3.l_2
import Z3.o_2
import Z3.p_2
import c4.H_2
import android.content.Context
import android.net.Uri

/**
 * MediaStore URI loader whose [mode] selects the claim/build logic:
 *   - 0: `content://media` URIs, loaded through [VideoThumbFetcher]
 *   - 1: any MediaStore URI, loaded through [l_2]
 *   - 2: MediaStore URIs without a `video` path segment, queried at no more than 512x384
 *   - 3: MediaStore video URIs queried at no more than 512x384 whose [H_2.d] option is -1
 */
class MediaStoreUriLoader : p_2<Uri, Any> {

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

    override fun a(model: Uri): Boolean {
        return when (mode) {
            // Only the scheme and authority are checked; any path is accepted.
            0 -> "content" == model.scheme && "media" == model.authority
            1 -> r3.a_2.n(model)
            // Modes 2 and 3 split URIs on the "video" path segment, so a URI matches at most one
            // of them.
            2 -> r3.a_2.n(model) && !model.pathSegments.contains("video")
            else -> r3.a_2.n(model) && model.pathSegments.contains("video")
        }
    }

    override fun b(
        model: Uri,
        width: Int,
        height: Int,
        options: i_2
    ): o_2<Any>? {
        // A null return leaves the model to the other registered loaders.
        return when (mode) {
            0 -> {
                // Always passes the application context, whichever constructor set the context
                // field.
                o_2(n4.d_2(model), VideoThumbFetcher(context.applicationContext, model, width, height))
            }
            1 -> {
                o_2(n4.d_2(model), l_2(context, 0, model))
            }
            2 -> {
                // Int.MIN_VALUE is rejected explicitly. A 512x384 request passes, while 513x100
                // returns null.
                if (width == Int.MIN_VALUE || height == Int.MIN_VALUE || width > 512 || height > 384) {
                    // Big query -> let Glide's default decoder chain run.
                    return null
                }
                o_2(
                    n4.d_2(model),
                    U3.b_2.c(context, model, U3.a_2(context.contentResolver, 0))
                )
            }
            else -> {
                if (width == Int.MIN_VALUE || height == Int.MIN_VALUE || width > 512 || height > 384) {
                    return null
                }
                // A missing option, or any value other than -1, returns null, so only requests
                // carrying -1 use this path.
                val frame = options.c(H_2.d) as Long?
                if (frame == null || frame != -1L) return null
                o_2(
                    n4.d_2(model),
                    U3.b_2.c(context, model, U3.a_2(context.contentResolver, 1))
                )
            }
        }
    }

}
