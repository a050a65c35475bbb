/*
 * Holds unrelated static helpers that share no state with one another, so no call order is needed.
 * Most are pure functions of their arguments. Two reach outside: one loads and builds a
 * GlideModule by reflection from a class name, and one reads a resource id through the given
 * Context. Reflective failures are wrapped in RuntimeException or IllegalArgumentException with
 * the cause kept.
 */
package app.common

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import app.analytics.EventManager
import com.bumptech.glide.module.GlideModule
import java.lang.reflect.InvocationTargetException

/**
 * Shared static helpers. The library internals that stood here are in AppUtilsSdkInternals, the
 * PiP session end of another version in AppUtilsPipSession (both left out of the build).
 */
object AppUtils {

    /**
     * Marked volatile so that a write from one thread is seen by reads on other threads.
     */
    @JvmField
    @Volatile
    var cachedValue: String? = null

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        // A toIndex equal to size passes, as an exclusive end index.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }

    // Last value reached from start towards end with the given step.
    @JvmStatic
    fun alignToStep(start: Int, end: Int, step: Int): Int {
        if (step > 0) {
            if (start < end) {
                val endRem = end % step
                // Kotlin's % keeps the sign of the dividend, so adding step gives a modulo from 0
                // to step-1 and lets negative bounds align too.
                val endMod = if (endRem < 0) endRem + step else endRem
                val startRem = start % step
                val startMod = if (startRem < 0) startRem + step else startRem
                val offset = (endMod - startMod) % step
                val positiveOffset = if (offset < 0) offset + step else offset
                // Example: start 0, end 10, step 3 gives endMod 1, startMod 0 and offset 1, so 9
                // is returned, the last of 0, 3, 6, 9.
                return end - positiveOffset
            }
        } else if (step < 0) {
            if (start > end) {
                val absStep = -step
                val startRem = start % absStep
                val startMod = if (startRem < 0) startRem + absStep else startRem
                val endRem = end % absStep
                val endMod = if (endRem < 0) endRem + absStep else endRem
                val offset = (startMod - endMod) % absStep
                val positiveOffset = if (offset < 0) offset + absStep else offset
                // Example: start 10, end 0, step -3 gives startMod 1, endMod 0 and offset 1, so 1
                // is returned, the last of 10, 7, 4, 1.
                return positiveOffset + end
            }
        } else {
            throw IllegalArgumentException("Step is zero.")
        }
        // When the range is empty for the step's direction, end is returned unchanged.
        return end
    }

    @JvmStatic
    fun instantiateGlideModule(className: String): GlideModule {
        val clazz: Class<*>
        try {
            val tmpClazz = Class.forName(className)
            clazz = tmpClazz
        } catch (e: ClassNotFoundException) {
            throw IllegalArgumentException("Unable to find GlideModule implementation", e)
        }

        // throwGlideInstantiationError returns Nothing, so each catch branch ends in a throw and
        // the try expression yields only a constructed object.
        val instance = try {
            val constructor = clazz.getDeclaredConstructor()
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throwGlideInstantiationError(clazz, e)
        } catch (e: IllegalAccessException) {
            throwGlideInstantiationError(clazz, e)
        } catch (e: NoSuchMethodException) {
            throwGlideInstantiationError(clazz, e)
        } catch (e: InvocationTargetException) {
            throwGlideInstantiationError(clazz, e)
        }
        // A class that loads but does not implement GlideModule is rejected here.
        if (instance is GlideModule) return instance
        throw RuntimeException("Expected instanceof GlideModule, but found: $instance")
    }

    @JvmStatic
    fun throwGlideInstantiationError(clazz: Class<*>, cause: ReflectiveOperationException): Nothing {
        throw RuntimeException("Unable to instantiate GlideModule implementation for $clazz", cause)
    }

    @JvmStatic
    fun resolveThemeResourceId(i: Int, context: Context): Int {
        val attrs = intArrayOf(i)
        val a = context.obtainStyledAttributes(android.R.style.Animation_Activity, attrs)
        // The default -1 is returned when the attribute is absent from that style.
        val id = a.getResourceId(0, -1)
        // The TypedArray is released only after the id has been read.
        a.recycle()
        return id
    }

    @JvmStatic
    fun hasRequestBody(str: String): Boolean {
        // The match is exact and case-sensitive, so "post" returns false.
        return str == "POST" || str == "PATCH" || str == "PUT" || str == "DELETE" || str == "MOVE"
    }

    @JvmStatic
    fun logAdSuppressed(adPlacement: String, adType: String?) {
        // A null adType is put into the event map as null.
        EventManager.trackEvent("pip_ad_suppressed", mapOf("ad_placement" to adPlacement, "ad_type" to adType))
    }
}
