// Decompiled library internals (androidx text/compat, media3 sources, futures, Room cursor) that stood inside
// MediaHelper.kt, moved here verbatim; the real packages hold them. Kept out of the build (build/excluded.txt).
// ---- first commit lines 6-10
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.Drawable
// ---- first commit lines 12-12
import android.os.Build
// ---- first commit lines 17-29
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.ActionMode
import android.widget.TextView
// ---- first commit lines 31-31
import androidx.media3.common.ParserException
// ---- first commit lines 33-33
import kotlinx.coroutines.Deferred
// ---- first commit lines 36-46
import app.text.TextHelper
import app.text.SpanState
import app.common.AbstractTextHost
import app.compat.TextCompat
import app.compat.LocaleCompat
import app.compat.TextParams
import app.compat.CallbackWrapper
import app.serialization.SerializableWrapper
import app.serialization.PlainWrapper
import app.serialization.WrappableValue
import app.state.TimeBuckets
// ---- first commit lines 50-60
import app.playback.source.ProgressiveSource
import app.playback.source.MediaUri
import app.playback.source.ProgressiveDataSource
import app.playback.source.DrmManager
import ui.density.DensityScale
import app.concurrent.CompleterHolder
import app.concurrent.FutureState
import app.concurrent.CompleterFuture
import app.concurrent.CompletionHandlerAdapter
import app.format.FormatUtils
import app.media.MediaItem
// ---- first commit lines 68-74
import app.video.ui.VideoPlayerHelpers
import app.coroutine.ListCollector
import app.coroutine.DataUpdater
import app.image.ExifReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.Serializable
// ---- first commit lines 78-78
    private const val FLOAT_MAX_NEGATIVE = -Float.MAX_VALUE
// ---- first commit lines 91-108

    @JvmStatic
    fun createMediaSource(
        url: String,
        progressive: MediaUri,
        drm: Long,
        extra1: DensityScale,
        extra2: DrmManager,
        extra3: Int
    ): ProgressiveSource {
        val emptyList = emptyList<Nothing>()

        val dataSource = ProgressiveDataSource(
            url, progressive, emptyList, emptyList, extra2, extra1
        )

        return ProgressiveSource(dataSource, extra3, false, drm)
    }
// ---- first commit lines 134-279
    }

    @JvmStatic
    suspend fun invokeAllSuspending(
        list: List<*>,
        updater: DataUpdater
    ) {
        val cleanUps = ArrayList<suspend () -> Unit>()
        updater.update(ListCollector(list, cleanUps, null))

        // Run every collected block; the first failure is rethrown with later ones suppressed.
        var throwableFromSuspendBlock: Throwable? = null
        val iterator: Iterator<suspend () -> Unit> = cleanUps.iterator()
        while (iterator.hasNext()) {
            val suspendLambda = iterator.next()
            if (throwableFromSuspendBlock == null) {
                try {
                    suspendLambda()
                } catch (throwableFromSuspend: Throwable) {
                    throwableFromSuspendBlock = throwableFromSuspend
                }
            } else {
                try {
                    suspendLambda()
                } catch (throwableFromSuspend: Throwable) {
                    throwableFromSuspendBlock!!.addSuppressed(throwableFromSuspend)
                }
            }
        }

        if (throwableFromSuspendBlock != null) {
            throw throwableFromSuspendBlock
        }
    }

    @JvmStatic
    fun replaceSpan(
        builder: SpannableStringBuilder,
        span: Any,
        start: Int,
        end: Int
    ) {
        val objArr =
            builder.getSpans(start, end, span.javaClass) as Array<Object>
        val length = objArr.size
        for (i in 0..<length) {
            val existingSpan = objArr[i]
            // Only a span of the same class with the identical range and EXCLUSIVE_EXCLUSIVE flags
            // is removed. Repeated calls therefore replace rather than stack, while overlapping
            // spans stay.
            if (builder.getSpanStart(existingSpan) == start && builder.getSpanEnd(existingSpan) == end && builder.getSpanFlags(
                    existingSpan
                ) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ) {
                builder.removeSpan(existingSpan)
            }
        }
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    @JvmStatic
    fun toListenableFuture(deferred: Deferred<Any?>): CompleterFuture {
        val completer = CompleterHolder()
        completer.state = FutureState()
        val resolvableFuture = CompleterFuture(
            completer
        )
        completer.future = resolvableFuture
        completer.tag = FormatUtils::class.java

        try {
            // If registering the handler throws, the future is failed with that exception instead
            // of being left pending.
            deferred.invokeOnCompletion(
                CompletionHandlerAdapter(completer, 7, deferred)
            )
            // The tag is changed only after registration succeeded.
            completer.tag = "Deferred.asListenableFuture"

            return resolvableFuture
        } catch (thr: Exception) {
            resolvableFuture.holder.setException(thr)
        }
        return resolvableFuture
    }

    @JvmStatic
    @Throws(IOException::class)
    fun decodeOrientedBitmap(length: Int, data: ByteArray, maxDimension: Int): Bitmap {
        val opts: BitmapFactory.Options?
        if (maxDimension != -1) {
            opts = BitmapFactory.Options()
            var dimension = maxDimension
            // This bounds-only pass reads the width and height without allocating pixels. It must
            // be turned off again before the real decode.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data, 0, length, opts)
            var largestDim = Math.max(opts.outWidth, opts.outHeight)
            opts.inJustDecodeBounds = false
            opts.inSampleSize = 1
            // Halve until the longest side fits, so inSampleSize is always a power of two.
            // Example: a 4000x3000 image with maxDimension 1000 gives 4000, 2000, 1000 and a
            // sample size of 4, decoding to about 1000x750. A maxDimension of -1 decodes at full
            // size.
            while (largestDim > dimension) {
                opts.inSampleSize *= 2
                largestDim /= 2
            }
        } else {
            opts = null
        }

        val decodedBitmap: Bitmap? = BitmapFactory.decodeByteArray(data, 0, length, opts)
        if (opts != null) {
            opts.inSampleSize = 1
        }

        // A failed decode surfaces as a ParserException rather than a null bitmap.
        if (decodedBitmap == null) {
            throw ParserException.a(IllegalStateException(), "Could not decode image data")
        }

        val exifReader = ByteArrayInputStream(data).use { stream ->
            ExifReader(stream)
        }
        // EXIF orientation codes map to a clockwise rotation. Any other code, including an absent
        // tag, leaves the bitmap as decoded.
        val rotationAngle = when (exifReader.getOrientation()) {
            3, 4 -> 180
            5, 8 -> 270
            6, 7 -> 90
            else -> 0
        }

        if (rotationAngle == 0) {
            return decodedBitmap
        }

        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat())

        val width = decodedBitmap.getWidth()
        val height = decodedBitmap.getHeight()
        val outputRotatedBitmap = false

        return Bitmap.createBitmap(decodedBitmap, 0, 0, width, height, matrix, outputRotatedBitmap)
// ---- first commit lines 339-399
    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
        var index = cursor.getColumnIndex(name)
        if (index < 0) {
            index = cursor.getColumnIndex("`" + name + '`')
            if (index < 0) {
                var found = false
                val targetPrefix = ".$name"
                val targetQuotedPrefix = ".$name`"

                // Look for the column under a table-qualified name.
                if (Build.VERSION.SDK_INT <= 25 && name.length != 0) {
                    val names = cursor.getColumnNames()
                    var i = 0
                    for (suffix in names) {
                        val candidate = suffix
                        if (candidate.length >= name.length + 2 && (ba.k_2.x(
                                candidate, targetPrefix, false
                            ) || (candidate.get(0) == '`' && ba.k_2.x(
                                candidate, targetQuotedPrefix, false
                            )))
                        ) {
                            index = i
                            found = true
                            break
                        }
                        i++
                    }
                }

                index = if (found) index else -1
            }
        }

        if (index >= 0) {
            return index
        }

        // The error lists every column to help diagnose the query. If listing itself fails,
        // "unknown" is used so the original error is still thrown.
        val columnsOutput = try {
            val sb = StringBuilder()
            sb.append("")
            var i = 0
            for (s2 in cursor.getColumnNames()) {
                i++
                if (i > 1) {
                    sb.append(", ")
                }
                VideoPlayerHelpers.appendValue(sb, s2, null)
            }
            sb.append("")
            sb.toString()
        } catch (ex: Exception) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", ex)
            "unknown"
        }

        throw IllegalArgumentException("column '" + name + "' does not exist. Available columns: " + columnsOutput)
    }

    @JvmStatic
// ---- first commit lines 425-469
    }

    @JvmStatic
    fun getTextLayoutParams(textView: AbstractTextHost): TextParams {
        if (Build.VERSION.SDK_INT >= 28) {
            return TextParams(TextCompat.getParams(textView))
        } else {
            var textDirection: TextDirectionHeuristic
            // A copy of the paint, so later changes on the view do not alter these params.
            val textPaint = TextPaint(textView.getPaint())
            textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR

            val breakStrategy = textView.getBreakStrategy()
            val hyphenationFrequency = textView.getHyphenationFrequency()
            // Password text is always laid out left to right.
            if (textView.getTransformationMethod() is PasswordTransformationMethod) {
                textDirection = TextDirectionHeuristics.LTR
            } else if (Build.VERSION.SDK_INT >= 28 && (textView.getInputType() and 0xf) == 3) {
                val d = Character.getDirectionality(
                    TextCompat.getDigitStrings(
                        LocaleCompat.getFormatSymbols(textView.getTextLocale())
                    )[0].codePointAt(0)
                )
                textDirection =
                    if (d.toInt() != 1 && d.toInt() != 2) TextDirectionHeuristics.LTR else TextDirectionHeuristics.RTL
            } else {
                val isRtl = textView.getLayoutDirection() == 1
                // Values follow View's TEXT_DIRECTION constants. 6 (first strong LTR) keeps the
                // default, and inherit/unset follows an RTL layout direction.
                when (textView.getTextDirection()) {
                    2 -> textDirection = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> textDirection = TextDirectionHeuristics.LTR
                    4 -> textDirection = TextDirectionHeuristics.RTL
                    5 -> textDirection = TextDirectionHeuristics.LOCALE
                    6 -> Unit
                    7 -> textDirection = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtl) {
                        textDirection = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    }
                }
            }
            return TextParams(
                textPaint, textDirection, breakStrategy, hyphenationFrequency
            )
        }
// ---- first commit lines 613-624
    fun toSerializableWrapper(value: WrappableValue): WrappableValue {
        // Already-wrapped values are returned as they are, which prevents nesting a wrapper inside
        // another.
        return when (value) {
            is PlainWrapper -> value
            is SerializableWrapper -> value
            is Serializable -> SerializableWrapper(value)
            else -> PlainWrapper(value)
        }
    }

    @JvmStatic
// ---- first commit lines 664-664
        val durationBucket = TimeBuckets.durationBucket(videoDurationSeconds)
// ---- first commit lines 670-670
            TimeBuckets.elapsedBucket(elapsedMs, videoDurationSeconds * 1000L)
// ---- first commit lines 680-789
    @JvmStatic
    fun stripSizeSpans(state: SpanState) {
        // Resets size to the "unset" sentinel that scaleByUnit passes through.
        state.sizeValue = FLOAT_MAX_NEGATIVE
        state.sizeUnit = Int.MIN_VALUE
        val text = state.text
        if (text is Spanned) {
            if (text !is Spannable) {
                // A Spanned that is not Spannable cannot have spans removed, so it is copied. The
                // cached layout belongs to the old text and is dropped.
                state.text = SpannableString.valueOf(text)
                state.cachedLayout = null
            }
            val spannable = state.text as Spannable
            val objArr =
                spannable.getSpans(0, spannable.length, Object::class.java) as Array<Object>
            for (span in objArr) {
                if (span is AbsoluteSizeSpan || span is RelativeSizeSpan) {
                    spannable.removeSpan(span)
                }
            }
        }
    }

    @JvmStatic
    fun scaleByUnit(unit: Int, value: Float, dp: Int, sp: Int): Float {
        // The sentinel means no size was set and is returned unscaled. An unknown unit also yields
        // the sentinel.
        if (value == FLOAT_MAX_NEGATIVE) {
            return value
        }
        return when (unit) {
            // Example: value 2 with sp 3 gives 6. Unit 2 is already in pixels.
            0 -> sp.toFloat() * value
            1 -> dp.toFloat() * value
            2 -> value
            else -> FLOAT_MAX_NEGATIVE
        }
    }

    @JvmStatic
    fun setFirstBaselineToTopHeight(heightMm: Int, tv: TextView) {
        TextHelper.checkNonNegative(heightMm)
        val fontMetrics: Paint.FontMetricsInt
        if (Build.VERSION.SDK_INT >= 28) {
            TextCompat.setFirstBaselineToTopHeight(heightMm, tv)
            return
        }
        fontMetrics = tv.getPaint().getFontMetricsInt()
        // top and ascent are negative, so the padding is height plus that metric. Example: height
        // 40, ascent -30 gives top padding 10. The guard keeps the padding positive.
        val scaledPadding =
            if (tv.getIncludeFontPadding()) fontMetrics.top else fontMetrics.ascent
        if (heightMm > java.lang.Math.abs(scaledPadding)) {
            tv.setPadding(
                tv.getPaddingLeft(), heightMm + scaledPadding, tv.getPaddingRight(), tv.getPaddingBottom()
            )
        }
    }

    @JvmStatic
    fun setLastBaselineToBottomHeight(heightMm: Int, tv: TextView) {
        TextHelper.checkNonNegative(heightMm)
        val fontMetrics = tv.getPaint().getFontMetricsInt()
        val fontMetricsInt =
            if (tv.getIncludeFontPadding()) fontMetrics.bottom else fontMetrics.descent
        if (heightMm > java.lang.Math.abs(fontMetricsInt)) {
            tv.setPadding(
                tv.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), heightMm - fontMetricsInt
            )
        }
    }

    @JvmStatic
    fun setLineHeight(height: Int, tv: TextView) {
        TextHelper.checkNonNegative(height)
        val fontMetricsInt =
            tv.getPaint().getFontMetricsInt(null)
        // The gap between the requested height and the font's line spacing becomes extra spacing.
        // Example: 48 with spacing 40 adds 8 px. A smaller height gives negative spacing.
        if (height != fontMetricsInt) {
            tv.setLineSpacing(
                (height - fontMetricsInt).toFloat(), 1.0f
            )
        }
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int) {
        drawable.setTint(color)
    }

    @JvmStatic
    fun unwrapCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
        // Unwrapping is limited to API 26 and later, matching where wrapping can occur.
        if (callback is CallbackWrapper && Build.VERSION.SDK_INT >= 26) {
            return callback.wrapped
        }
        return callback
    }

    @JvmStatic
    fun wrapCallback(callback: ActionMode.Callback?, textView: TextView?): ActionMode.Callback? {
        // Wrapping applies only on API 26 and 27. Null and already-wrapped callbacks pass through,
        // so a callback is never wrapped twice.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || callback is CallbackWrapper || callback == null) {
            return callback
        }
        return CallbackWrapper(callback, textView)
    }
