package com.lantarix.pivideoplayer.glide

import K1.MemorySizeCalculator
import U9.AppGlideModule
import W3.LruBitmapPool
import W7.AfdVideoFrameDecoder
import W7.PfdVideoFrameDecoder
import W7.ThumbnailLoaderFactory
import X3.LruMemoryCache
import X3.ScreenDimensions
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
class VideoPlayerGlideModule : AppGlideModule() {

    /**
     * The cap is 64 × 1024 × 1024 = 67,108,864 bytes. A calculator value of 100 MiB is cut to
     * this, and 40 MiB is kept as is.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Both budgets are the calculator's values, capped at 64 MiB.
        val calculator = MemorySizeCalculator(ScreenDimensions(context))
        // toLong lets the Int size be compared with the Long cap.
        builder.setMemoryCache(LruMemoryCache(minOf(calculator.memoryCacheSize.toLong(), 64L * 1024 * 1024)))
        builder.setBitmapPool(LruBitmapPool(minOf(calculator.bitmapPoolSize.toLong(), 64L * 1024 * 1024)))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val loaderRegistry = registry.a
        // The factory is registered and the cache cleared under one lock, so code holding the same
        // lock never sees one step without the other.
        synchronized(loaderRegistry) {
            loaderRegistry.a.e(ThumbnailLoaderFactory(context))
            // Drop cached loaders so the new factory is used.
            (loaderRegistry.b.b as HashMap<*, *>).clear()
        }

        // Below API 27 (O_MR1) neither frame decoder is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            registry.i(ParcelFileDescriptor::class.java, PfdVideoFrameDecoder(glide.bitmapPool))
            registry.i(AssetFileDescriptor::class.java, AfdVideoFrameDecoder(glide.bitmapPool))
        }
    }
}
