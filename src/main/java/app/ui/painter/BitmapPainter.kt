/*
 * Draws one bitmap image into a draw scope, with the source region fixed at construction from the
 * image's width and height. applyAlpha and applyColorFilter only store values, and onDraw reads
 * them when it passes everything to a single drawing call. Equality and hash code cover the image,
 * source offset, source size and filter quality, but not alpha or color filter.
 */
package app.ui.painter

import J0.h_2
import J0.i_2
import V5.r_2
import androidx.fragment.app.a_2
import c0.f_2
import c0.k_2
import r0.G

/**
 * A [Painter] that draws [image], starting at [srcOffset] and covering [srcSize] pixels.
 */
class BitmapPainter(
    private val image: f_2,
) : Painter() {

    private val srcOffset: Long = h_2.a
    private val srcSize: Long = r_2.b(image.a.width, image.a.height)
    private var alpha: Float = 1.0f
    private var colorFilter: k_2? = null
    private val intrinsicSize: Long
    /**
     * Fixed at 1, which toString reports as "Low".
     */
    private val filterQuality = 1

    /**
     * require throws IllegalArgumentException if either half of the offset or size is negative, or
     * if the size halves exceed the image's width and height; for a 100 by 50 image, the halves
     * may be at most 100 and 50.
     */
    init {
        // Offset and size each pack two ints: the high 32 bits and the low 32 bits.
        require(
            (srcOffset shr 32).toInt() >= 0 && (srcOffset and 0xffffffffL).toInt() >= 0 &&
                    (srcSize shr 32).toInt() >= 0 && (srcSize and 0xffffffffL).toInt() >= 0 &&
                    (srcSize shr 32).toInt() <= image.a.width &&
                    (srcSize and 0xffffffffL).toInt() <= image.a.height
        )
        intrinsicSize = srcSize
    }

    override fun applyAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun applyColorFilter(colorFilter: k_2?) {
        this.colorFilter = colorFilter
    }

    /**
     * Reports the intrinsic size, which equals the source size set in init.
     */
    override fun getSize(): Long = r_2.s(intrinsicSize)

    override fun onDraw(drawScope: G) {
        // Built from both dimensions of the draw scope's size, each converted separately, and
        // passed in the destination argument slot.
        val dstOffset = r_2.b(
            U9.a_2.t(
                b0.f_2.d(drawScope.E())
            ),
            U9.a_2.t(
                b0.f_2.b(
                    drawScope.E()
                )
            )
        )
        val alpha = alpha
        val colorFilter = colorFilter
        val filterQuality = filterQuality
        a_2.d(
            drawScope,
            this.image,
            this.srcOffset,
            this.srcSize,
            dstOffset,
            alpha,
            colorFilter,
            filterQuality,
            328
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BitmapPainter) return false

        if (image != other.image) return false
        if (srcOffset != other.srcOffset) return false
        if (!i_2.a(
                srcSize,
                other.srcSize
            )
        ) return false
        return filterQuality == other.filterQuality
    }

    /**
     * Uses the same four fields as equals, so equal painters hash alike.
     */
    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + srcOffset.hashCode()
        result = 31 * result + srcSize.hashCode()
        result = 31 * result + filterQuality
        return result
    }

    override fun toString(): String {
        return "BitmapPainter(" +
                "image=$image, " +
                "srcOffset=${h_2.a(srcOffset)}, " +
                "srcSize=${i_2.b(srcSize)}, " +
                "filterQuality=${
                    when (filterQuality) {
                        0 -> "None"
                        1 -> "Low"
                        2 -> "Medium"
                        3 -> "High"
                        else -> "Unknown"
                    }
                }" +
                ")"
    }
}
