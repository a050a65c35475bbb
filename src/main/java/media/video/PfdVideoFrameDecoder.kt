package media.video

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import frames.FrameExtractor
import pi.logger.LogHelper
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor

/**
 * Decodes a video frame from a `ParcelFileDescriptor` with `MediaMetadataRetriever`,
 * scaled to about 1.5x the requested size instead of full resolution.
 *
 * Any failure returns null so Glide falls back to its default decoder.
 */
class PfdVideoFrameDecoder(private val bitmapPool: BitmapPool) :
    ResourceDecoder<ParcelFileDescriptor, Bitmap> {

    /**
     * Every source is claimed here; unusable ones are rejected later by returning null from decode().
     */
    override fun handles(source: ParcelFileDescriptor, options: Options): Boolean = true

    override fun decode(
        source: ParcelFileDescriptor,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<Bitmap>? {
        // Non-positive sizes, including Int.MIN_VALUE, return null before a retriever is created.
        if (width <= 0 || height <= 0) return null

        val mmr = MediaMetadataRetriever()
        return try {
            mmr.setDataSource(source.fileDescriptor)
            // Skip sources without a video track.
            val hasVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
            // Returning from inside try still runs the finally block, so the retriever is released
            // on this path too.
            if ("yes" != hasVideo) return null

            // Decode at 1.5x the requested size rather than full resolution.
            val maxWidth = (width * 3) / 2
            // Integer division: a 200x101 request gives maxWidth 300 and maxHeight 151.
            val maxHeight = (height * 3) / 2

            val frame = FrameExtractor.extractFrame(
                mmr,
                maxWidth,
                maxHeight,
            )
            // A null frame returns null without using the pool.
            if (frame != null) BitmapResource.obtain(frame, bitmapPool) else null
        } catch (expected: Throwable) {
            // null lets Glide fall back to its default decoder.
            LogHelper.logWarning(
                TAG,
                "Scaled frame decode failed (${expected.javaClass.simpleName}: " +
                        "${expected.message}), falling back to default decoder",
            )
            null
        } finally {
            // Errors from release() are ignored so they cannot replace the value already returned.
            try { mmr.release() } catch (_: Exception) {}
        }
    }

    private companion object {
        val TAG = LogHelper.toLogTag("ScaledFrameDecPfd")
    }
}
