package frames

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build

/** Reads one representative frame of a video, scaled down inside the given bounds. */
object FrameExtractor {
    /**
     * The frame nearest the start that the retriever can decode quickly (a sync frame), scaled to
     * fit maxWidth x maxHeight with its aspect ratio kept. Null when there is none; before API 27
     * the frame comes at full size.
     */
    fun extractFrame(retriever: MediaMetadataRetriever, maxWidth: Int, maxHeight: Int): Bitmap? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, maxWidth, maxHeight)
        } else {
            retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        }
}
