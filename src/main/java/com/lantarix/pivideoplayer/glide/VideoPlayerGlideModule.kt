package com.lantarix.pivideoplayer.glide

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule
import media.video.AfdVideoFrameDecoder
import media.video.PfdVideoFrameDecoder
import media.video.ThumbnailLoaderFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.os.Build
import android.os.ParcelFileDescriptor

/**
 * Glide configuration: caps the memory cache and bitmap pool, and registers
 * the video thumbnail loader and the video frame decoders.
 */
@GlideModule
class VideoPlayerGlideModule : AppGlideModule() {

    /**
     * The cap is 64 × 1024 × 1024 = 67,108,864 bytes. A calculator value of 100 MiB is cut to
     * this, and 40 MiB is kept as is.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Both budgets are the calculator's values, capped at 64 MiB.
        val calculator = MemorySizeCalculator.Builder(context).build()
        // toLong lets the Int size be compared with the Long cap.
        builder.setMemoryCache(LruResourceCache(minOf(calculator.memoryCacheSize.toLong(), 64L * 1024 * 1024)))
        builder.setBitmapPool(LruBitmapPool(minOf(calculator.bitmapPoolSize.toLong(), 64L * 1024 * 1024)))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Ahead of Glide's own uri loaders; the registry drops its cached loaders as it adds one.
        registry.prepend(Uri::class.java, Any::class.java, ThumbnailLoaderFactory(context))

        // Below API 27 (O_MR1) neither frame decoder is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            registry.append(ParcelFileDescriptor::class.java, Bitmap::class.java, PfdVideoFrameDecoder(glide.bitmapPool))
            registry.append(AssetFileDescriptor::class.java, Bitmap::class.java, AfdVideoFrameDecoder(glide.bitmapPool))
        }
    }
}
