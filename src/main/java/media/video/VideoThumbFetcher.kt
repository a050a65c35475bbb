package media.video

import app.media4.NamedThreadFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import pi.logger.LogHelper
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Size
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [VideoThumbFetcher]
 *
 * Requests the OS-cached thumbnail for a local MediaStore `content://…/video/N`
 * URI without reading or decoding video bytes.
 *
 *  - **API Q+ (29)**: `ContentResolver.loadThumbnail(uri, Size(width, height),
 *    CancellationSignal)`; the size defaults to 512x384.
 *  - **Pre-Q**: deprecated `MediaStore.Video.Thumbnails.getThumbnail(…,
 *    MINI_KIND, null)` for `ContentUris.parseId(uri)`, run on a small shared pool.
 *
 * On any failure (no MediaStore id, no cached thumbnail, IO error) the error is
 * passed to the callback's failure path so Glide can fall back.
 */
class VideoThumbFetcher(
    val context: Context,
    private val uri: Uri,
    width: Int,
    height: Int,
) : DataFetcher<Bitmap> {

    /**
     * Non-positive sizes, Int.MIN_VALUE included, fall back to 512x384.
     */
    private val width: Int = if (width > 0) width else 512
    private val height: Int = if (height > 0) height else 384
    /**
     * Public because DispatchRunnable reads it on the worker thread.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * Volatile because cancel() may read it on a different thread from the one that set it in e().
     */
    @Volatile private var loomAsync: DispatchRunnable? = null
    private val cancellationSignal = CancellationSignal()
    /**
     * Shared by the success and failure paths, so the callback fires at most once.
     */
    private val delivered = AtomicBoolean(false)

    /**
     * Setting cancelled here also suppresses any later result from a task that is still running.
     */
    override fun cleanup() { cancelled.set(true); loomAsync = null }
    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java
    override fun getDataSource(): DataSource = DataSource.LOCAL

    override fun cancel() {
        // Set before anything else so a running task sees it and does not deliver.
        cancelled.set(true)
        // Q+: signal the platform's cancellation signal so the provider
        // can stop the request.
        try { cancellationSignal.cancel() } catch (_: Throwable) {}

        // Pre-Q: drop a still-queued task from the pool. A running task
        // keeps going; the callback no longer fires (cancelled flag set above).
        loomAsync?.let { task -> THUMBNAIL_POOL.remove(task) }
        // Also tell MediaStore the request is no longer needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // parseId throws when the last path segment is not a number; the error is ignored
            // here.
            try {
                val vid = ContentUris.parseId(uri)
                @Suppress("DEPRECATION")
                MediaStore.Video.Thumbnails.cancelThumbnailRequest(
                    context.contentResolver, vid
                )
            } catch (_: Throwable) {}
        }
    }

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in Bitmap>,
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Synchronous call; the cancellation signal lets cancel() abort it.
            try {
                // Runs on the calling thread. If cancel() fires during the call, the error reaches
                // onLoadFailed, which drops it because cancelled is already set.
                val bmp = context.contentResolver.loadThumbnail(uri, Size(width, height), cancellationSignal)
                onThumbnailReady(callback, bmp)
            } catch (t: Throwable) {
                onLoadFailed(callback, t)
            }
        } else {
            // Pre-Q: a single shared pool with a bounded queue runs all
            // MediaStore thumbnail queries.
            val id = try { ContentUris.parseId(uri) } catch (e: Exception) {
                // Wrapped so the callback receives an IOException that names the URI.
                onLoadFailed(callback, java.io.IOException("Not a MediaStore id: $uri", e))
                return
            }
            // Kept so cancel() can remove the task while it is still queued.
            val task = DispatchRunnable(this, id, callback)
            // Assigned before execute() so a concurrent cancel() can find the task and remove it.
            loomAsync = task
            try {
                // Two threads plus 64 queue slots hold at most 66 tasks at once across all
                // fetchers.
                THUMBNAIL_POOL.execute(task)
            } catch (rex: java.util.concurrent.RejectedExecutionException) {
                // Queue full: fail fast so Glide moves on.
                onLoadFailed(callback, java.io.IOException(
                    "Pre-Q thumbnail queue full for $uri", rex))
                return
            }
            // cancel() may have run before loomAsync was set, so the queued task is removed here
            // instead.
            if (cancelled.get()) {
                THUMBNAIL_POOL.remove(task)
            }
        }
    }

    fun onThumbnailReady(
        callback: DataFetcher.DataCallback<in Bitmap>,
        bmp: Bitmap?,
    ) {
        // A missing thumbnail is reported as a failure, and that failure is still subject to the
        // delivery guard.
        if (bmp == null) {
            onLoadFailed(callback, java.io.IOException("No system thumbnail for $uri"))
            return
        }
        // Only the first result is delivered, and nothing is delivered after cancellation.
        if (!cancelled.get() && delivered.compareAndSet(false, true)) {
            callback.onDataReady(bmp)
        }
    }

    fun onLoadFailed(
        callback: DataFetcher.DataCallback<in Bitmap>,
        t: Throwable,
    ) {
        // The cancelled check comes first, so a cancelled failure neither logs nor takes the
        // delivery slot.
        if (cancelled.get() || !delivered.compareAndSet(false, true)) return
        LogHelper.logVerbose(TAG,
            "thumbnail load failed for $uri: $t; Glide will fall back")
        // Throwables that are not Exceptions are wrapped, so the callback always receives an
        // Exception.
        callback.onLoadFailed(if (t is Exception) t else java.io.IOException("Thumbnail load failed", t))
    }

    private companion object {
        val TAG = LogHelper.toLogTag("VideoThumbFetcher")
        /**
         * Created once in the companion and shared by every fetcher.
         */
        private val THUMBNAIL_POOL = ThreadPoolExecutor(
            // Small fixed pool with a bounded queue.
            2, 2,
            0L, TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(64),
            NamedThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND, "Video-Thumbnails"),
        )
    }
}
