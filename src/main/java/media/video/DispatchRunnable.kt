package media.video

import android.graphics.Bitmap
import com.bumptech.glide.load.data.DataFetcher
import android.provider.MediaStore

/**
 * Runnable whose [kind] selects the task. Kind 0 runs the platform thumbnail
 * lookup for a MediaStore id on a worker thread and posts the result back to
 * the Glide callback of its [VideoThumbFetcher]; it does nothing once the
 * fetcher is cancelled.
 */
internal class DispatchRunnable(
    private val outerIsPre: Any,
    private val cb: Any,
    private val id: Long,
    private val kind: Int,
) : Runnable {

    /**
     * Always builds a kind 0 task, storing the fetcher and callback in the untyped fields.
     */
    constructor(
        fetcher: VideoThumbFetcher,
        id: Long,
        callback: DataFetcher.DataCallback<in Bitmap>,
    ) : this(fetcher, callback, id, 0)

    override fun run() {
        when (kind) {
            0 -> {
                val fetcher = outerIsPre as VideoThumbFetcher
                @Suppress("UNCHECKED_CAST")
                val callback = cb as DataFetcher.DataCallback<in Bitmap>
                val cancelled = fetcher.cancelled
                // A task cancelled while still queued skips the query entirely.
                if (cancelled.get()) return
                try {
                    // The platform path is deprecated but works pre-Q for a
                    // MediaStore video id; it returns a Bitmap or null.
                    @Suppress("DEPRECATION")
                    val bmp = MediaStore.Video.Thumbnails.getThumbnail(
                        fetcher.context.contentResolver, id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null)
                    // Checked again because cancel() can arrive during the query. A null bitmap
                    // still goes to onThumbnailReady, which reports it as a failure.
                    if (!cancelled.get()) {
                        fetcher.onThumbnailReady(callback, bmp)
                    }
                } catch (t: Throwable) {
                    // onLoadFailed drops the error if the fetcher was cancelled or has already
                    // delivered a result.
                    fetcher.onLoadFailed(callback, t)
                }
            }
        }
    }
}
