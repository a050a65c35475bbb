/*
 * Packs four untyped captured values and a kind tag into one object that serves as the listener
 * for several unrelated callback interfaces. Most overrides cast the four slots to the types their
 * callback expects and pass them, with the callback's own arguments, to a static handler; the
 * trackGroup, c and f overrides do their work inline. What each slot holds depends on which
 * interface the instance is handed to, so whoever builds it must fill first through fourth in the
 * order that override reads them, or a cast fails when the callback fires. Only accept reads kind.
 */
package app.media2

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import android.view.View
import com.applovin.impl.l2_2
import com.applovin.impl.t2_2
import com.applovin.impl.u2_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.smaato.sdk.video.fi.NonNullConsumer
import com.smaato.sdk.video.vast.buildlight.VastResult
import com.smaato.sdk.video.vast.buildlight.WrapperResolver
import com.smaato.sdk.video.vast.model.VastTree
import com.smaato.sdk.video.vast.parser.ParseResult
import V2.E1_2
import V2.S0_2
import V2.T0_2
import V2.v0_2
import java.util.HashSet

/**
 * All four slots are nullable Any, so a null passes through where the cast is to a nullable type
 * but throws where it is not, as for first and third in the trackGroup override.
 */
class CallbackDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : S0_2, e1.b_2, com.applovin.impl.d_2.b_2, u2_2.a_2,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, com.applovin.impl.sdk.d_2.c_2,
    g2.m_2<g2.o_2>, NonNullConsumer<Any> {

    /**
     * Returns one g2.o_2 per format of trackGroup, each flagged as within constraints or not. The
     * flag comes from a pixel cap: the smallest u*v among formats that cover, with 2% slack, the
     * largest box of their own u:v ratio that fits the viewport.
     */
    override fun a(
        rendererCapabilities: Int,
        trackGroup: G1.o0_2,
        formatSupport: IntArray
    ): Q5.C0_2<g2.o_2> {
        val requestedMaxHeight = (third as IntArray)[rendererCapabilities]
        val parameters = first as g2.j
        // A null fourth falls back to parameters.i and parameters.j for the viewport.
        val defaultViewportSize: Point? = fourth as Point?
        val viewportWidth = defaultViewportSize?.x ?: parameters.i
        val viewportHeight = defaultViewportSize?.y ?: parameters.j
        val orientationMayChange = parameters.l
        val maxAllowedVideoPixelsCount: Int
        // An Int.MAX_VALUE viewport side means no cap, and every format is flagged within
        // constraints.
        if (viewportWidth != Int.MAX_VALUE && viewportHeight != Int.MAX_VALUE) {
            var pixelCount = Int.MAX_VALUE
            for (i in 0 until trackGroup.a) {
                val format = trackGroup.d[i]
                if (format.u > 0 && format.v > 0) {
                    // Swap the viewport dimensions when video and viewport orientations differ
                    val maxWidth: Int
                    val maxHeight: Int
                    if (orientationMayChange &&
                        (format.u > format.v) != (viewportWidth > viewportHeight)
                    ) {
                        maxWidth = viewportHeight
                        maxHeight = viewportWidth
                    } else {
                        maxWidth = viewportWidth
                        maxHeight = viewportHeight
                    }
                    // Largest size with the video's aspect ratio that fits the viewport
                    val maxVideoSize = if (format.u * maxHeight >= format.v * maxWidth) {
                        // The cross-product test avoids division: when u/v is at least
                        // maxWidth/maxHeight the width binds, so the box keeps maxWidth and takes
                        // its other side from J1.K_2.g; otherwise maxHeight is kept.
                        Point(maxWidth, J1.K_2.g(format.v * maxWidth, format.u))
                    } else {
                        Point(J1.K_2.g(format.u * maxHeight, format.v), maxHeight)
                    }
                    // Truncation after the 2% slack lets slightly smaller formats qualify; a 1920
                    // side gives 1881, since 1920 * 0.98 = 1881.6.
                    val maxVideoWidth = (maxVideoSize.x * 0.98f).toInt()
                    val maxVideoHeight = (maxVideoSize.y * 0.98f).toInt()
                    // The smallest qualifying u*v becomes the cap, so formats larger than it are
                    // flagged outside.
                    if (format.u >= maxVideoWidth && format.v >= maxVideoHeight) {
                        val videoPixels = format.u * format.v
                        if (videoPixels < pixelCount) {
                            pixelCount = videoPixels
                        }
                    }
                }
            }
            maxAllowedVideoPixelsCount = pixelCount
        } else {
            maxAllowedVideoPixelsCount = Int.MAX_VALUE
        }

        val definitions: Q5.L_2<g2.o_2> = Q5.O_2.n()
        for (i in 0 until trackGroup.a) {
            val format = trackGroup.d[i]
            // A -1 in u or v gives -1, which passes only when there is no cap.
            val pixelCount = if (format.u == -1 || format.v == -1) -1 else (format.u * format.v)
            val withinConstraints = (maxAllowedVideoPixelsCount == Int.MAX_VALUE
                    || pixelCount != -1 && pixelCount <= maxAllowedVideoPixelsCount)
            // Entries are added in index order, so formatSupport needs at least trackGroup.a
            // entries; second is handed to each entry as a nullable String.
            definitions.c(
                g2.o_2(
                    rendererCapabilities,
                    trackGroup,
                    i,
                    parameters,
                    formatSupport[i],
                    second as String?,
                    requestedMaxHeight,
                    withinConstraints
                )
            )
        }
        return definitions.g()
    }

    /**
     * Expects the slots as t2_2, n_2, o_2 and sdk.l_2, and the activity must be a
     * MaxDebuggerAdUnitDetailActivity or the cast throws.
     */
    override fun a(activity: Activity) {
        com.applovin.impl.l_2.b(
            first as t2_2?,
            second as com.applovin.impl.n_2?,
            third as com.applovin.impl.o_2?,
            fourth as com.applovin.impl.sdk.l_2?,
            activity as MaxDebuggerAdUnitDetailActivity
        )
    }

    override fun a(event: l2_2, adContainer: t2_2) {
        com.applovin.impl.l_2.a(
            first as com.applovin.impl.l_2?,
            second as com.applovin.impl.sdk.l_2?,
            third as com.applovin.impl.n_2?,
            fourth as com.applovin.impl.o_2?,
            event,
            adContainer
        )
    }

    override fun a(b_: com.applovin.impl.sdk.ad.b_2, format: String) {
        com.applovin.impl.sdk.e_2.a(
            first as com.applovin.impl.sdk.e_2?,
            second as com.applovin.impl.sdk.e_2.a_2?,
            third as com.applovin.impl.sdk.d_2.a_2?,
            fourth as com.applovin.impl.u_2?,
            b_,
            format
        )
    }

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        com.applovin.impl.privacy.cmp.a_2.e(
            first as com.applovin.impl.privacy.cmp.a_2?,
            second as com.applovin.impl.privacy.cmp.a_2.a_3?,
            third as FormError?,
            fourth as com.applovin.impl.m0_2?,
            consentForm
        )
    }

    /**
     * Generic casts are unchecked at run time, so a wrong element type surfaces only where the
     * values are used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any) {
        val result = value as VastResult
        // Kind 7 reads the slots as a string set, builder, parse result and consumer; any other
        // kind reads resolver, consumer, tree and v9.a_2.
        when (kind) {
            7 -> WrapperResolver.d(
                first as HashSet<String?>?,
                second as VastResult.Builder?,
                third as ParseResult?,
                fourth as NonNullConsumer<VastResult>?,
                result
            )

            else -> WrapperResolver.a(
                first as WrapperResolver?,
                second as NonNullConsumer<VastResult>?,
                third as VastTree?,
                fourth as v9.a_2?,
                result
            )
        }
    }

    /**
     * Clears the view's animation, ends the container's transition on it, then calls
     * animationInfo.P0; the verbose line is logged only when Q_2.H(2) returns true.
     */
    override fun c() {
        val container = second as androidx.fragment.app.i_2
        val animationInfo = third as androidx.fragment.app.e_2
        val operation = fourth as androidx.fragment.app.e0_2
        val view = first as View
        view.clearAnimation()
        container.a.endViewTransition(view)
        animationInfo.P0()
        if (androidx.fragment.app.Q_2.H(2)) {
            Log.v("FragmentManager", "Animation from operation $operation has been cancelled.")
        }
    }

    override fun f(command: v0_2) {
        val mediaController = first as T0_2
        val args = third as Bundle? ?: Bundle.EMPTY
        val controllerCb = second as E1_2?
        val resultReceiver = fourth as ResultReceiver?

        val result = mediaController.g.n(command, null, controllerCb, args)
        // With no receiver the result is left unobserved; otherwise a T8.h_2 built from the
        // result, 8 and the receiver is attached, and the result must be a V5.y_2 or the cast
        // throws.
        if (resultReceiver != null) {
            val listener = T8.h_2(result, 8, resultReceiver)
            (result as V5.y_2<*>).addListener(listener, V5.t_2.INSTANCE)
        }
    }
}
