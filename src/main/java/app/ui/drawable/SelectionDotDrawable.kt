/*
 * Draws the usual drawer arrow, then optionally a filled dot in colorPrimary whose diameter is the
 * space_dense_3 dimension.
 */
package app.ui.drawable

import android.graphics.Canvas
import android.graphics.Paint
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import app.ui.base.BaseDrawerActivity
import com.lantarix.pivideoplayer.R

/** A drawer-arrow drawable that can draw a small filled dot at its top-right corner. */
class SelectionDotDrawable(activity: BaseDrawerActivity) : DrawerArrowDrawable(activity) {

    val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = activity.getColor(R.color.colorPrimary)
        style = Paint.Style.FILL
    }
    val dotRadius = activity.resources.getDimension(R.dimen.space_dense_3) / 2f
    var showDot: Boolean = false

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // showDot is a plain field, so changing it does not redraw by itself.
        if (!showDot) return
        val b = bounds
        // The dot's centre sits exactly on the top-right corner of bounds rather than being inset
        // by its radius.
        canvas.drawCircle(b.right.toFloat(), b.top.toFloat(), dotRadius, dotPaint)
    }
}
