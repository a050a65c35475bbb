package app.media.util

// Decompiled appcompat, Compose and coroutine internals that R8 merged into MediaUtils; moved here
// verbatim so MediaUtils keeps the app's queryVideoItems. Stays excluded.

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import autofill.AutofillApi26
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.VideoHelpers
import compat.SystemInsets
import config.Config
import constraints.ConstraintsFactory
import coroutines.FailedCompletion
import coroutines.JobStates
import geometry.SizePacking
import layout.EdgeInsets
import app.model.MediaItem as VideoItem
import report.ErrorReporter
import scope.ScopedCoroutine
import state.SharedState
import ui.UiEvent
import unit.PackedConstraints
import viewcompat.AutofillIdWrapper
import java.lang.reflect.Field
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.max

abstract class MediaUtilsSdkInternals {
    abstract fun onError(exception: Throwable)

    abstract fun onEvent(event: UiEvent?)

    companion object {
        @JvmStatic
        fun flushThemedResourceCache(themedResourceCacheOwner: Any) {
            // The lookup flags are set even when reflection fails, so a missing class or field is
            // looked up only once and every later call does nothing.
            if (!classLookupDone) {
                try {
                    themedResourceCacheClass =
                        Class.forName("android.content.res.ThemedResourceCache")
                } catch (cnfe: ClassNotFoundException) {
                    Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", cnfe)
                }
                classLookupDone = true
            }
            if (themedResourceCacheClass == null) {
                return
            }
            if (!fieldLookupDone) {
                try {
                    unthemedEntriesField = themedResourceCacheClass!!.getDeclaredField("mUnthemedEntries")
                    unthemedEntriesField!!.isAccessible = true
                } catch (e: NoSuchFieldException) {
                    Log.e(
                        "ResourcesFlusher",
                        "Could not retrieve ThemedResourceCache#mUnthemedEntries field",
                        e
                    )
                }
                fieldLookupDone = true
            }
            // Without the field there is nothing to flush, so the call returns quietly.
            val unthemedEntriesField = unthemedEntriesField ?: return
            var entries: LongSparseArray<*>? = null
            try {
                entries = unthemedEntriesField[themedResourceCacheOwner] as LongSparseArray<*>?
            } catch (e: IllegalAccessException) {
                Log.e(
                    "ResourcesFlusher",
                    "Could not retrieve value from ThemedResourceCache#mUnthemedEntries",
                    e
                )
            }
            // A null field value, or a failed read, leaves the cache untouched.
            entries?.clear()
        }

        @JvmField
        var reflectionField: Field? = null
        @JvmField
        var reflectionFieldFetched = false
        @JvmField
        var classLookupDone = false
        @JvmField
        var themedResourceCacheClass: Class<*>? = null
        @JvmField
        var fieldLookupDone = false
        @JvmField
        var unthemedEntriesField: Field? = null
        @JvmField
        var auxiliaryField: Field? = null
        @JvmField
        var auxiliaryFieldFetched = false

        @JvmField
        var sharedState: SharedState? = null

        @Volatile
        @JvmField
        var prefs: SharedPreferences? = null

        @JvmField
        var defaultConfig: Config? = null

        @JvmStatic
        fun wrapAutofillId(view: View): AutofillIdWrapper? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AutofillIdWrapper(AutofillApi26.autofillId(view))
            } else {
                null
            }

        @JvmStatic
        fun rasterizeDrawable(
            drawable: Drawable,
            context: Context,
            width: Int?,
            height: Int?
        ): Drawable =
            if (width != null && height != null) {
                // ARGB_8888 keeps the drawable's alpha. Bitmap.createBitmap throws
                // IllegalArgumentException for a zero or negative width or height.
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val c = Canvas(bitmap)
                // This changes the bounds on the caller's drawable itself.
                drawable.setBounds(0, 0, width, height)
                drawable.draw(c)
                BitmapDrawable(context.resources, bitmap)
            } else {
                // Both sizes must be given. Otherwise the drawable is returned unchanged.
                drawable
            }

        @JvmStatic
        fun applyTint(drawable: Drawable, color: Int?) {
            // A null color leaves any tint already on the drawable in place.
            if (color != null) {
                drawable.setTintList(ColorStateList.valueOf(color))
            }
        }

        @JvmStatic
        fun constraintsFrom(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            // Each check throws IllegalArgumentException. Ordering is checked before
            // non-negativity, so a reversed pair is reported first.
            require(maxWidth >= minWidth) {
                "maxWidth($maxWidth) must be >= than minWidth($minWidth)"
            }
            require(maxHeight >= minHeight) {
                "maxHeight($maxHeight) must be >= than minHeight($minHeight)"
            }
            require(minWidth >= 0 && minHeight >= 0) {
                "minWidth($minWidth) and minHeight($minHeight) must be >= 0"
            }
            return ConstraintsFactory.createConstraints(minWidth, maxWidth, minHeight, maxHeight)
        }

        @JvmStatic
        fun toUtcDate(date: Calendar?): Calendar {
            // Calendar field 1 is YEAR, 2 is MONTH and 5 is DAY_OF_MONTH, so only the calendar
            // date is carried over.
            val utc = utcCalendarCopy(date)
            // This starts from a cleared UTC calendar, so every time-of-day field stays zero and
            // the result is midnight UTC of the input's UTC date.
            val today = utcCalendarCopy(null)
            today[utc[1], utc[2]] = utc[5]
            return today
        }

        @JvmStatic
        fun utcCalendarCopy(date: Calendar?): Calendar {
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // A null date gives a cleared calendar, which holds the epoch instant rather than the
            // current time.
            if (date == null) {
                utc.clear()
            } else {
                utc.timeInMillis = date.timeInMillis
            }
            return utc
        }

        @Composable
        @JvmStatic
        fun PermissionPrompt(
            title: String,
            showPrimaryButton: Boolean,
            showSecondaryButton: Boolean,
            onPrimaryButtonClick: () -> Unit,
            onSecondaryButtonClick: () -> Unit,
            modifier: Modifier = Modifier
        ) {
            Column(modifier = modifier.fillMaxWidth()) {
                Row {
                    Text(
                        text = stringResource(2131886677) + " ",
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = stringResource(2131886678),
                        color = Color(0xFF3B82F6),
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(2131886676),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyLarge
                )

                Spacer(modifier = Modifier.height(32.dp))

                Row {
                    Text(
                        text = title,
                        modifier = Modifier.alignByBaseline(),
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.displaySmall
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(2131886673) + " " + stringResource(2131886674),
                        modifier = Modifier.alignByBaseline(),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                Button(
                    onClick = onPrimaryButtonClick,
                    modifier = Modifier.fillMaxWidth(0.9f).height(56.dp),
                    enabled = !showPrimaryButton && showSecondaryButton,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF3B82F6),
                        disabledContainerColor = Color(0xFF3B82F6).copy(alpha = 0.5f)
                    ),
                    content = {
                        if (showPrimaryButton) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = Color(0xFF2D3436)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(text = stringResource(R.string.waiting))
                            }
                        } else if (showSecondaryButton) {
                            Text(stringResource(R.string.open_settings))
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = Color(0xFF2D3436)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(text = stringResource(R.string.completing))
                            }
                        }
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = stringResource(2131886675),
                    modifier = Modifier.clickable(onClick = onSecondaryButtonClick),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // With size 0 every index throws.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            // Unlike checkElementIndex, index == size is allowed, which is the position just past
            // the last element.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException("index: $index, size: $size")
            }
        }

        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are checked before ordering, so a range that is both reversed and out of
            // bounds raises IndexOutOfBoundsException. Equal indexes form a valid empty range.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Bit 2 of flags leaves the max width unbounded, bit 8 the max height.
        @JvmStatic
        fun createMaxConstraints(minWidth: Int, maxWidth: Int, flags: Int): Long =
            constraintsFrom(
                minWidth = 0,
                maxWidth = if ((flags and 2) != 0) {
                    Int.MAX_VALUE
                } else {
                    minWidth
                },
                minHeight = 0,
                maxHeight = if ((flags and 8) != 0) {
                    Int.MAX_VALUE
                } else {
                    maxWidth
                }
            )

        @JvmStatic
        fun constrainWidth(width: Int, constraints: Long): Int =
            width.coerceIn(PackedConstraints.minWidth(constraints), PackedConstraints.maxWidth(constraints))

        @JvmStatic
        fun constrainHeight(height: Int, constraints: Long): Int =
            height.coerceIn(PackedConstraints.minHeight(constraints), PackedConstraints.maxHeight(constraints))

        // The size packs the width in the high 32 bits and the height in the low 32 bits.
        @JvmStatic
        fun coerceConstraints(constraints: Long, size: Long): Long {
            // The low half is reinterpreted as a signed Int. With a width of 300, a height of 200
            // and a max width of 250, the result is 250 by 200.
            val clampedWidth = (size shr 32).toInt()
                .coerceIn(PackedConstraints.minWidth(constraints), PackedConstraints.maxWidth(constraints))
            val clampedHeight = (size and 0xffffffffL).toInt()
                .coerceIn(PackedConstraints.minHeight(constraints), PackedConstraints.maxHeight(constraints))
            return SizePacking.packTwoInts(clampedWidth, clampedHeight)
        }

        @JvmStatic
        fun offsetConstraints(offsetWidth: Int, constraints: Long, offsetHeight: Int): Long =
            constraintsFrom(
                minWidth = (PackedConstraints.minWidth(constraints) + offsetWidth).takeIf { it >= 0 } ?: 0,
                maxWidth = PackedConstraints.maxWidth(constraints).let {
                    // An unbounded maximum stays unbounded instead of being shifted. A bounded one
                    // is floored at zero. For example, max 100 with offset -20 gives 80, and min
                    // 10 with offset -20 gives 0.
                    when {
                        it == Int.MAX_VALUE -> it
                        it + offsetWidth < 0 -> 0
                        else -> it + offsetWidth
                    }
                },
                minHeight = (PackedConstraints.minHeight(constraints) + offsetHeight).takeIf { it >= 0 } ?: 0,
                maxHeight = PackedConstraints.maxHeight(constraints).let {
                    when {
                        it == Int.MAX_VALUE -> it
                        it + offsetHeight < 0 -> 0
                        else -> it + offsetHeight
                    }
                }
            )

        @JvmStatic
        fun toBoundsRect(insets: SystemInsets): EdgeInsets =
            EdgeInsets(insets.left, insets.top, insets.right, insets.bottom)

        // Runs block right away with coroutine as completion; returns COROUTINE_SUSPENDED
        // while it or its children are still running, else its unboxed result.
        @JvmStatic
        fun <T> runCoroutineSafely(
            coroutine: ScopedCoroutine<T>,
            receiver: ScopedCoroutine<T>,
            block: suspend ScopedCoroutine<T>.() -> T
        ): Any? {
            val result = try {
                // Runs the block on the caller's thread with no dispatcher. It returns either its
                // value or COROUTINE_SUSPENDED.
                block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
            } catch (e: Throwable) {
                // A throw from the block is wrapped rather than rethrown here, so the failure
                // still goes through the job's completion before reaching the caller.
                FailedCompletion(false, e)
            }
            // The block itself suspended, so its completion will arrive later through the
            // continuation.
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            // Finishing the job may have to wait for child coroutines. In that case the result is
            // delivered once they finish.
            val state = coroutine.makeCompletingOnce(result)
            if (state === JobStates.COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            // This covers both a throw from the block and a failure recorded by the job, such as a
            // failed child.
            if (state is FailedCompletion) throw state.cause
            return JobStates.unboxState(state)
        }

        @JvmStatic
        fun appendIndex(index: Int, text: String): String =
            text + index
    }
}
