/*
 * Decodes one scaled video frame for Glide from the byte range an AssetFileDescriptor describes.
 * decode() points a MediaMetadataRetriever at that range and checks that there is a video track.
 * It then asks FrameExtractor for a frame no larger than 1.5x the requested size and wraps the
 * result in a BitmapResource backed by the pool. Returning null for a bad size, no video, no frame
 * or any thrown error lets Glide try its default decoder.
 */
package media.video

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import frames.FrameExtractor
import pi.logger.LogHelper
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * [PfdVideoFrameDecoder] variant for `AssetFileDescriptor` sources.
 */
class AfdVideoFrameDecoder(private val bitmapPool: BitmapPool) :
    ResourceDecoder<AssetFileDescriptor, Bitmap> {

    /**
     * Every source is claimed here; unusable ones are rejected later by returning null from decode().
     */
    override fun handles(source: AssetFileDescriptor, options: Options): Boolean = true

    override fun decode(
        source: AssetFileDescriptor,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<Bitmap>? {
        // A non-positive size gives no bound to scale to, so the request is left to the default
        // decoder.
        if (width <= 0 || height <= 0) return null

        val mmr = MediaMetadataRetriever()
        return try {
            // The offset and length keep reading inside the asset's own range of a possibly shared
            // file.
            mmr.setDataSource(
                source.fileDescriptor,
                source.startOffset,
                source.length,
            )
            val hasVideo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
            if ("yes" != hasVideo) return null

            // For example, a 200x100 request bounds the frame at 300x150; the division floors, so
            // a width of 201 gives 301.
            val maxWidth = (width * 3) / 2
            val maxHeight = (height * 3) / 2

            val frame = FrameExtractor.extractFrame(
                mmr, maxWidth, maxHeight,
            )
            if (frame != null) BitmapResource.obtain(frame, bitmapPool) else null
        } catch (expected: Throwable) {
            // null -> Glide falls back to its default decoder.
            LogHelper.logWarning(
                TAG,
                "Scaled frame decode failed (${expected.javaClass.simpleName}: " +
                        "${expected.message}), falling back to default decoder",
            )
            null
        } finally {
            // Release errors are swallowed so they cannot replace the result already returned.
            try { mmr.release() } catch (_: Exception) {}
        }
    }

    private companion object {
        val TAG = LogHelper.toLogTag("ScaledFrameDecAfd")
    }
}
