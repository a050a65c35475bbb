/*
 * Provides shared text helpers for Android views and spans, plus an abstract base whose subclasses
 * swap root nodes and values of a V5.o_2 tree and handle start, stop and release. The static
 * members work on their own: span helpers add color, size and locale spans to a Spannable,
 * applyVectorParams sets up a TextView's compound drawables, two ellipsis helpers return
 * horizontal shifts from a Layout, and ThemedContent chooses one of two color sets and passes it,
 * together with the given content, to I.o_2.c. Other static helpers merge ranges, pack floats, box
 * primitive classes, check arguments and load a set by reflection. None of them share state, apart
 * from the mutable companion fields.
 */
package app.text

import K.j0_2
import Z7.O_2
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LocaleSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.Q_2
import androidx.compose.ui.platform.i0_2
import com.lantarix.pivideoplayer.R
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

abstract class TextHelper {
    abstract fun getRootNode(tree: V5.o_2?): V5.c_2
    abstract fun getRootLeaf(tree: V5.o_2?): V5.n_2?
    abstract fun replaceRootNode(tree: V5.o_2?, expected: V5.c_2?, update: V5.c_2?): Boolean
    abstract fun replaceValue(tree: V5.o_2?, expected: Any?, update: Any?): Boolean
    abstract fun replaceRootLeaf(tree: V5.o_2?, expected: V5.n_2?, update: V5.n_2?): Boolean
    abstract fun onNodeMoved(parent: V5.n_2, node: V5.n_2)
    abstract fun onNodeBound(target: V5.n_2, node: Thread?)
    /**
     * onStart has an empty default, so subclasses need not override it, while onStop and onRelease
     * are abstract and must be written.
     */
    open fun onStart() {}
    abstract fun onStop()
    abstract fun onRelease()
    /**
     * Defaults to false; a subclass must override this getter to report true.
     */
    open val isSupported: Boolean
        get() = false

    companion object {
        /**
         * The four getters below take the class lock but only return fixed values, so callers
         * always get the same numbers.
         */
        @JvmStatic
        fun getScale(): Double {
            return synchronized(TextHelper::class.java) { 2.0 }
        }

        @JvmStatic
        fun getSampleCount(): Long {
            return synchronized(TextHelper::class.java) { 3 }
        }

        @JvmStatic
        fun getBufferSize(): Long {
            return synchronized(TextHelper::class.java) { 100 }
        }

        @JvmStatic
        fun getIntervalMillis(): Long {
            return synchronized(TextHelper::class.java) { 60000 }
        }

        @JvmField
        var timeoutMillis: Long = 30000

        @JvmField
        var retryCount: Int = 3

        @JvmField
        @Volatile
        var enabled: Boolean = true

        @JvmStatic
        fun packFloats(val1: Float, val2: Float): Long {
            // The raw bits of each float are taken as an Int and widened to Long, which
            // sign-extends negative values.
            val v1 = java.lang.Long.valueOf(java.lang.Float.floatToRawIntBits(val1).toLong())
            val v2 = java.lang.Long.valueOf(java.lang.Float.floatToRawIntBits(val2).toLong())
            // Shifting left by 32 drops the sign-extended upper half of the first value, and the
            // mask removes it from the second. Example: 1.0f and 2.0f give 0x3F800000 and
            // 0x40000000, packed as 0x3F80000040000000; -1.0f widens to 0xFFFFFFFFBF800000, and
            // the mask cuts it back to 0xBF800000.
            val result = v1 shl 32 or (v2 and 0xFFFFFFFFL)
            return result
        }

        @JvmStatic
        fun ThemedContent(isDark: Boolean, content: S.a_2, composer: K.k_2, changed: Int) {
            var isDark = isDark
            composer.N(838377115)
            if (((changed or 0x2) and 0x5b) == 18 && composer.x()) {
                composer.I()
            } else {
                composer.K()
                // The caller's isDark is kept only when bit 0 of changed is set and composer.w()
                // is false. Otherwise it is replaced by the night bit of the current
                // Configuration, so a uiMode holding UI_MODE_NIGHT_YES yields true whatever was
                // passed in.
                if (changed.and(1) == 0 || composer.w()) {
                    val config = composer.j(Q_2.a) as Configuration
                    val mode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    isDark = mode == Configuration.UI_MODE_NIGHT_YES
                } else {
                    composer.I()
                }
                composer.r()
                val lightColors = I.m_2.b(
                    V5.r_2.d(R.color.md_theme_light_primary, composer),
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    V5.r_2.d(R.color.md_theme_light_primaryContainer, composer),
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    V5.r_2.d(R.color.md_theme_light_primaryContainer, composer),
                    V5.r_2.d(R.color.md_theme_light_error, composer),
                    V5.r_2.d(R.color.md_theme_light_onError, composer),
                    -516100
                )
                val primary = V5.r_2.d(R.color.md_theme_light_primary, composer)
                // This is the set used when isDark is true. It reuses the primary resource color
                // as its first argument and again further down the list.
                val darkColors = I.k_2(
                    primary,
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    J.b_2.o,
                    J.b_2.h,
                    J.b_2.d,
                    J.b_2.q,
                    J.b_2.i,
                    J.b_2.r,
                    J.b_2.j,
                    J.b_2.z,
                    J.b_2.k,
                    J.b_2.A,
                    J.b_2.l,
                    V5.r_2.d(R.color.md_theme_light_primaryContainer, composer),
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    V5.r_2.d(R.color.md_theme_light_primaryContainer, composer),
                    V5.r_2.d(R.color.md_theme_light_onPrimary, composer),
                    V5.r_2.d(2131099743, composer),
                    V5.r_2.d(2131099955, composer),
                    primary,
                    J.b_2.e,
                    J.b_2.c,
                    J.b_2.a,
                    J.b_2.f,
                    J.b_2.b,
                    J.b_2.g,
                    J.b_2.m,
                    J.b_2.n,
                    J.b_2.p,
                    J.b_2.s,
                    J.b_2.y,
                    J.b_2.t,
                    J.b_2.u,
                    J.b_2.v,
                    J.b_2.w,
                    J.b_2.x
                )
                val themeColors = if (isDark) darkColors else lightColors
                val view = composer.j(Q_2.f) as View
                composer.M(-1534656772)
                // The call that takes the view, the chosen colors and isDark is skipped in edit
                // mode, so that layout previews do not run it.
                if (!view.isInEditMode) {
                    K.l_2.f(
                        i0_2(
                            view,
                            themeColors,
                            isDark
                        ), composer
                    )
                }
                composer.q(false)
                // The chosen colors and the caller's content go to I.o_2.c whether or not the view
                // is in edit mode.
                I.o_2.c(themeColors, null, o8.b_2.a, content, composer, 0xD80)
            }
            // The re-run lambda captures isDark after any reassignment and sets bit 0 of changed,
            // so a re-run keeps the value found here unless composer.w() says otherwise.
            val pt: j0_2? = composer.s()
            if (pt != null) {
                // Re-runs this content when the scope is invalidated.
                pt.d = object : Function2<Any?, Any?, Unit> {
                    override fun invoke(v1: Any?, v2: Any?) {
                        TextHelper.ThemedContent(isDark, content, v1 as K.k_2, changed or 0x1)
                    }
                }
            }
        }

        @JvmStatic
        fun setForegroundColor(spannable: Spannable, color: Long, start: Int, end: Int) {
            // A color equal to c0.p_2.g adds no span at all, which leaves any existing color of
            // the range in place.
            if (color != c0.p_2.g) {
                spannable.setSpan(
                    ForegroundColorSpan(c0.B_2.p(color)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        @JvmStatic
        fun setFontSize(spannable: Spannable, fontSize: Long, density: J0.b_2, start: Int, end: Int) {
            // The size value carries a type tag. One tagged value becomes an absolute pixel size
            // through density.M and rounding, and the other becomes a relative multiplier. Any
            // other tag adds no span.
            val type = J0.l_2.b(fontSize)
            if (J0.m_2.a(type, 4294967296L)) {
                // The false flag tells AbsoluteSizeSpan that its size is in pixels and not in dip.
                spannable.setSpan(
                    AbsoluteSizeSpan(U9.a_2.t(density.M(fontSize)), false),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (J0.m_2.a(type, 8589934592L)) {
                spannable.setSpan(
                    RelativeSizeSpan(J0.l_2.c(fontSize)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        @JvmStatic
        fun setLocale(spannable: Spannable, locale: E0.c_2?, start: Int, end: Int) {
            // A null locale gives no span. From API 24 the span comes from G0.a_2. Below that, a
            // LocaleSpan is built from the locale, and when locale.a is empty the value comes from
            // E0.e_2 instead.
            val span =
                if (locale != null) if (Build.VERSION.SDK_INT >= 24) G0.a_2.a.a(locale) else LocaleSpan(
                    ((if (locale.a.isEmpty()) E0.e_2.a.o().a() else locale.a()).a as E0.a_2).a
                ) else null

            if (span != null) {
                spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        @JvmStatic
        fun applyVectorParams(view: TextView, vectorTextViewParams: A8.a_2) {
            val txtSize = vectorTextViewParams.n
            val leftIconSize = vectorTextViewParams.i
            // Each icon size is picked in order: an explicit pixel value, then a dimension
            // resource, then the text-size dimension resource. If all three are null, the size
            // stays null.
            val calculatedLeftSize =
                leftIconSize ?: vectorTextViewParams.m?.toInt()?.let { view.context.resources.getDimensionPixelSize(it) }
                ?: txtSize?.toInt()?.let { view.context.resources.getDimensionPixelSize(it) }

            val rightIconSize = vectorTextViewParams.h
            val calculatedRightSize =
                rightIconSize ?: vectorTextViewParams.l?.toInt()
                    ?.let { view.context.resources.getDimensionPixelSize(it) }
                ?: txtSize?.toInt()?.let { view.context.resources.getDimensionPixelSize(it) }
            val leftResId = vectorTextViewParams.a
            var leftDrawable: Drawable? =
                if (leftResId != null) X5.b_2.j(leftResId.toInt(), view.context) else null

            // Each drawable that loads is resized through L5.b_2.r and then gets
            // vectorTextViewParams.k applied. A missing resource id leaves that side empty.
            if (leftDrawable != null) {
                leftDrawable =
                    L5.b_2.r(
                        leftDrawable,
                        view.context,
                        calculatedRightSize,
                        calculatedLeftSize
                    )
                L5.b_2.t(leftDrawable, vectorTextViewParams.k)
            }

            val rightResId = vectorTextViewParams.b
            var rightDrawable: Drawable? =
                if (rightResId != null) X5.b_2.j(rightResId.toInt(), view.context) else null
            if (rightDrawable != null) {
                rightDrawable =
                    L5.b_2.r(rightDrawable, view.context, calculatedRightSize, calculatedLeftSize)
                L5.b_2.t(rightDrawable, vectorTextViewParams.k)
            }

            val bottomResId = vectorTextViewParams.c
            var bottomDrawable: Drawable? =
                if (bottomResId != null) X5.b_2.j(bottomResId.toInt(), view.context) else null

            if (bottomDrawable != null) {
                bottomDrawable =
                    L5.b_2.r(bottomDrawable, view.context, calculatedRightSize, calculatedLeftSize)
                L5.b_2.t(bottomDrawable, vectorTextViewParams.k)
            }
            val topResId = vectorTextViewParams.d
            var topDrawable: Drawable? =
                if (topResId != null) X5.b_2.j(topResId.toInt(), view.context) else null
            if (topDrawable != null) {
                topDrawable =
                    L5.b_2.r(topDrawable, view.context, calculatedRightSize, calculatedLeftSize)
                L5.b_2.t(topDrawable, vectorTextViewParams.k)
            }

            // When flag e is set, the right drawable goes into the start slot and the left
            // drawable into the end slot, which mirrors the icons. Top and bottom do not change.
            if (vectorTextViewParams.e) {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    rightDrawable,
                    topDrawable,
                    leftDrawable,
                    bottomDrawable
                )
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(
                    leftDrawable,
                    topDrawable,
                    rightDrawable,
                    bottomDrawable
                )
            }


            // A direct padding value wins over a dimension resource. If both are null, the view's
            // current padding stays as it is.
            vectorTextViewParams.g?.let {
                view.compoundDrawablePadding = it.toInt()
            } ?: vectorTextViewParams.j?.let {
                view.compoundDrawablePadding =
                    view.context.resources.getDimensionPixelSize(it.toInt())
            }

            view.contentDescription = vectorTextViewParams.f
        }


        @JvmStatic
        fun getEllipsisOffsetStart(layout: Layout, line: Int, paint: Paint): Float {
            val lineLeft = layout.getLineLeft(line)
            // A shift is returned only for a left-to-right line that is ellipsized and whose left
            // edge is negative, meaning it begins left of the layout; every other line gets 0.
            if (layout.getEllipsisCount(line) <= 0
                || layout.getParagraphDirection(line) != Layout.DIR_LEFT_TO_RIGHT
                || lineLeft >= 0
            ) {
                return 0f
            }
            // The ellipsis position is measured from the line's left edge, and the width of "…" in
            // the given paint is added to find where it ends.
            val ellipsisStart = layout.getPrimaryHorizontal(
                layout.getEllipsisStart(line) + layout.getLineStart(line)
            ) - lineLeft
            val ellEnd = ellipsisStart + paint.measureText("…")
            val align = layout.getParagraphAlignment(line)
            val shiftStart: Float
            val shiftEnd: Float
            // All branches add |lineLeft|; only centered lines halve the leftover width. Example:
            // lineLeft -20, ellipsis at x 60 (80 from the edge), ellipsis width 10, width 100:
            // ellEnd 90, so the result is 20+10=30, or 20+5=25 when centered.
            if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                shiftStart = Math.abs(lineLeft)
                shiftEnd = (layout.getWidth() - ellEnd)
            } else if (align == Layout.Alignment.ALIGN_CENTER) {
                shiftStart = Math.abs(lineLeft)
                shiftEnd = ((layout.getWidth() - ellEnd) / 2).toFloat()
            } else {
                shiftStart = Math.abs(lineLeft)
                shiftEnd = (layout.getWidth() - ellEnd)
            }

            return shiftStart + shiftEnd
        }

        @JvmStatic
        fun getEllipsisOffsetEnd(layout: Layout, line: Int, paint: Paint): Float {
            // This mirrors the start case. It acts only on an ellipsized right-to-left line whose
            // right edge goes past the layout width, and returns 0 otherwise.
            if (layout.getEllipsisCount(line) <= 0
                || layout.getParagraphDirection(line) != Layout.DIR_RIGHT_TO_LEFT
                || layout.getWidth() >= layout.getLineRight(line)
            ) {
                return 0f
            }
            val ellStart =
                layout.getPrimaryHorizontal(layout.getEllipsisStart(line) + layout.getLineStart(line))
            val ellipsisWidth = layout.getLineRight(line) - ellStart
            val ellEnd = ellipsisWidth + paint.measureText("…")
            val shiftStart: Float
            val shiftEnd: Float
            val align = layout.getParagraphAlignment(line)
            if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                shiftStart = layout.getWidth().toFloat() - layout.getLineRight(line)
                shiftEnd = (layout.getWidth() - ellEnd)
            } else if (align == Layout.Alignment.ALIGN_CENTER) {
                shiftStart = layout.getWidth() - layout.getLineRight(line)
                shiftEnd = ((layout.getWidth() - ellEnd) / 2)
            } else {
                shiftStart = layout.getWidth().toFloat() - layout.getLineRight(line)
                shiftEnd = (layout.getWidth() - ellEnd)
            }

            // Example: width 100, lineRight 120, ellipsis at x 40, ellipsis width 10: ellEnd is
            // 80+10=90, shiftStart is -20, shiftEnd is 10 (5 when centered), so the result is -30,
            // or -25 when centered.
            return shiftStart - shiftEnd
        }

        // Only a set made entirely of int arrays is accepted; anything else yields an empty set.
        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            try {
                // The class is looked up by name at run time, and its static method is called with
                // a null receiver. A missing class or method throws, and the catch below handles
                // it.
                @SuppressLint("PrivateApi") val emojiClass = Class.forName("android.text.EmojiConsistency")
                val result = emojiClass.getMethod("getEmojiConsistencySet")
                    .invoke(null) as Set<*>?

                if (result == null) {
                    return Collections.emptySet<Any>()
                } else {
                    val it: Iterator<*> = result.iterator()
                    while (it.hasNext()) {
                        // A single element that is not an IntArray rejects the whole set, not just
                        // that element.
                        if (it.next() !is IntArray) {
                            return Collections.emptySet<Any>()
                        }
                    }
                    return result
                }
            } catch (t: Throwable) {
                // Either the class doesn't exist, or the method doesn't, we
                // ignore both.
                return Collections.emptySet<Any>()
            }
        }

        @JvmStatic
        fun mergeRanges(ranges: List<Y9.f_2>): ArrayList<Y9.f_2> {
            val mergedRanges = ArrayList<Y9.f_2>()

            // Ranges are sorted by a first, so each range can only overlap the last merged one. A
            // range whose a is not greater than the previous b is joined, so touching ranges merge
            // too. Example: [1,3],[2,5],[5,6],[8,9] gives [1,6],[8,9]. An empty list gives an
            // empty list.
            for (range in ranges.sortedWith(compareBy { it.a })) {
                val lastMergedRange = mergedRanges.lastOrNull()

                if (lastMergedRange == null || range.a > lastMergedRange.b) {
                    mergedRanges.add(range)
                } else {
                    mergedRanges[mergedRanges.lastIndex] =
                        Y9.f_2(
                            lastMergedRange.a,
                            maxOf(
                                lastMergedRange.b,
                                range.b
                            )
                        )
                }
            }

            return mergedRanges
        }

        @JvmStatic
        fun toBoxedClass(c: KClass<*>): Class<*> {
            // The cast works only for KClass instances that extend ClassBasedDeclarationContainer;
            // any other implementation throws ClassCastException.
            val primitiveType = (c as ClassBasedDeclarationContainer).jClass
            return if (primitiveType.isPrimitive) {
                // Primitive classes are matched by their Java name and mapped to their wrapper
                // class; for example Int::class gives java.lang.Integer. Non-primitive classes
                // come back unchanged.
                when (primitiveType.name) {
                    "double" -> Double::class.javaObjectType
                    "int" -> Integer::class.javaObjectType
                    "byte" -> Byte::class.javaObjectType
                    "char" -> Character::class.javaObjectType
                    "long" -> Long::class.javaObjectType
                    "short" -> Short::class.javaObjectType
                    "void" -> Void::class.javaObjectType
                    "boolean" -> Boolean::class.javaObjectType
                    "float" -> Float::class.javaObjectType
                    else -> primitiveType
                }
            } else {
                primitiveType
            }
        }

        @JvmStatic
        fun checkNonNegative(value: Int) {
            // Zero passes. Any negative value throws an exception that has no message.
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgument(condition: Boolean, errorMessage: String?) {
            if (!condition) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        @JvmStatic
        suspend fun awaitAll(callbacks: L6.c_2, list: List<*>, timeout: Long?) {
            // An empty list returns at once, without creating the job or calling callbacks.B.
            if (list.isEmpty()) {
                return
            }
            val job = da.m_2(true)
            job.K(null)
            // The counter starts at the list size and is shared with the O_2 callback handed to
            // callbacks.B together with the job.
            val remaining = AtomicInteger(list.size)
            callbacks.B(list, O_2(remaining, job, 0))
            // With a timeout, job.q() is run through da.y_2.B after that timeout; without one,
            // job.q() is called straight away.
            if (timeout != null) {
                da.y_2.B(timeout) { job.q() }
            } else {
                job.q()
            }
        }

        @JvmStatic
        fun checkNotNull(value: Any?, errorMessage: String?) {
            if (value == null) {
                throw NullPointerException(errorMessage)
            }
        }
    }
}
