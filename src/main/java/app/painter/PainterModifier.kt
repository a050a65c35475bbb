package app.painter

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.times
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.roundToInt

/**
 * A [Modifier.Node] that draws a [Painter]. When [sizeToIntrinsics] is set and the painter has
 * an intrinsic size, that size is used as the starting point to lay out and draw; the result is
 * scaled by [contentScale], placed by [alignment] and drawn with [alpha] and [colorFilter].
 */
class PainterModifier : Modifier.Node(), DrawModifierNode, LayoutModifierNode {
    lateinit var painter: Painter
    var sizeToIntrinsics: Boolean = false
    lateinit var alignment: Alignment
    lateinit var contentScale: ContentScale
    var alpha: Float = 0f
    var colorFilter: ColorFilter? = null

    /**
     * True only when sizeToIntrinsics is set and the painter reports a specified intrinsic size. A
     * size with one infinite or NaN dimension still counts; that dimension is filled from the
     * constraints later.
     */
    private fun usingIntrinsicSize(constraints: Constraints): Boolean {
        return sizeToIntrinsics && painter.intrinsicSize != Size.Unspecified
    }

    override fun ContentDrawScope.draw() {
        val intrinsicSize = painter.intrinsicSize
        // Each dimension without a finite intrinsic value falls back to the layout size, so a
        // painter with no intrinsic size is scaled as if it already fills the bounds.
        val srcWidth = if (intrinsicSize.hasFiniteWidth()) intrinsicSize.width else size.width
        val srcHeight = if (intrinsicSize.hasFiniteHeight()) {
            intrinsicSize.height
        } else {
            size.height
        }

        val srcSize = Size(srcWidth, srcHeight)
        // A layout with zero width or height draws at Size.Zero and skips scaling.
        val dstSize = if (size.width == 0f || size.height == 0f) {
            Size.Zero
        } else {
            srcSize * contentScale.computeScaleFactor(srcSize, size)
        }

        // Compute the offset to translate the content based on the given alignment
        // value, using the scaled content size within the layout bounds
        val sizeToDraw = IntSize(dstSize.width.roundToInt(), dstSize.height.roundToInt())
        // Example: intrinsic 100x50 in 200x200 bounds with ContentScale.Fit scales by 2 to
        // 200x100, and Alignment.Center then gives an offset of (0, 50).
        val (dx, dy) = alignment.align(
            sizeToDraw,
            IntSize(size.width.roundToInt(), size.height.roundToInt()),
            layoutDirection
        )

        // Translate the content to align within the container bounds
        val offsetX = dx.toFloat()
        val offsetY = dy.toFloat()
        translate(offsetX, offsetY) {
            val alpha = alpha
            val colorFilter = colorFilter
            with(painter) {
                // Draw the content
                draw(dstSize, alpha, colorFilter)
            }
        }
        // The painter is drawn first, so the node's own content paints on top of it.
        drawContent()
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val hasBoundedDimens = constraints.hasBoundedWidth && constraints.hasBoundedHeight
        val hasFixedDimens = constraints.hasFixedWidth && constraints.hasFixedHeight
        // The intrinsic path runs when sizing to intrinsics or when either dimension is unbounded,
        // since there is no maximum to fill. Fixed constraints in both dimensions leave no size to
        // choose.
        val measuredSize = if ((usingIntrinsicSize(constraints) || !hasBoundedDimens) && !hasFixedDimens) {
            // If the intrinsic size has an unspecified or infinite dimension, use the
            // minimum incoming constraint for that dimension
            val intrinsicSize = painter.intrinsicSize
            // Example: an infinite intrinsic width with minWidth 0 starts from 0 before
            // constraining.
            val intrinsicWidth = if (intrinsicSize.hasFiniteWidth()) {
                intrinsicSize.width.roundToInt()
            } else {
                constraints.minWidth
            }

            val intrinsicHeight = if (intrinsicSize.hasFiniteHeight()) {
                intrinsicSize.height.roundToInt()
            } else {
                constraints.minHeight
            }

            var constrainedSize = Size(
                constraints.constrainWidth(intrinsicWidth).toFloat(),
                constraints.constrainHeight(intrinsicHeight).toFloat()
            )

            // Ensure the size is scaled by the ContentScale strategy
            if (usingIntrinsicSize(constraints)) {
                // Finite intrinsic values are used unrounded; other dimensions take the
                // constrained value. Example: intrinsic 400x200, max 100x100 and Fit give 100x100,
                // scale 0.25, so the result is 100x50.
                val srcSize = Size(
                    if (!painter.intrinsicSize.hasFiniteWidth()) {
                        constrainedSize.width
                    } else {
                        painter.intrinsicSize.width
                    },
                    if (!painter.intrinsicSize.hasFiniteHeight()) {
                        constrainedSize.height
                    } else {
                        painter.intrinsicSize.height
                    }
                )
                // A zero-area constrained size stays Size.Zero instead of being scaled.
                constrainedSize = if (constrainedSize.width == 0f || constrainedSize.height == 0f) {
                    Size.Zero
                } else {
                    srcSize * contentScale.computeScaleFactor(srcSize, constrainedSize)
                }
            }

            // Use the scaled size, kept within the given constraints, as the minimum size
            constraints.copy(
                minWidth = constraints.constrainWidth(constrainedSize.width.roundToInt()),
                minHeight = constraints.constrainHeight(constrainedSize.height.roundToInt())
            )
        } else {
            // Bounded or fixed constraints fill the maximum in both dimensions; with fixed
            // constraints this equals them.
            constraints.copy(minWidth = constraints.maxWidth, minHeight = constraints.maxHeight)
        }

        // The layout takes the child's measured size, so this node is exactly as large as its
        // child.
        val placeable = measurable.measure(measuredSize)
        return layout(placeable.width, placeable.height, emptyMap()) {
            placeable.placeRelative(0, 0)
        }
    }

    override fun onMeasureResultChanged() {
        // Left blank
    }

    override fun toString(): String {
        return "PainterModifier(painter=$painter, " +
                "sizeToIntrinsics=$sizeToIntrinsics, " +
                "alignment=$alignment, " +
                "alpha=$alpha, " +
                "colorFilter=$colorFilter)"
    }

    /**
     * Both checks return false for Size.Unspecified, and also for an infinite or NaN dimension.
     */
    companion object {
        // A dimension is usable only if the size is specified and that dimension is
        // neither infinite nor NaN
        @JvmStatic
        fun Size.hasFiniteHeight(): Boolean =
            this != Size.Unspecified && !height.isInfinite() && !height.isNaN()

        @JvmStatic
        fun Size.hasFiniteWidth(): Boolean =
            this != Size.Unspecified && !width.isInfinite() && !width.isNaN()
    }
}
