package app.executors

import G1.U_2
import J0.n_2
import K.n0_2
import V5.s_2
import W.l_2
import a0.j
import a0.k_2
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.session.b_2
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.EventManager
import binding.RateUsDialogBinding
import com.bumptech.glide.f_2
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.helpers.AutoShowDecision
import com.lantarix.pivideoplayer.helpers.CounterClickListener
import com.lantarix.pivideoplayer.helpers.DialogDismissListener
import com.lantarix.pivideoplayer.helpers.MigrationResult
import com.lantarix.pivideoplayer.helpers.RateUsCancelListener
import com.lantarix.pivideoplayer.helpers.RateUsClickListener
import app.wrapper.RateUsConfig as RemoteConfig
import kotlin.jvm.internal.Ref
import widget.M0_2
import r0.i0_2
import state.AppState
import time.AppClock
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.LinkedHashMap

abstract class PromptFocusUtilsSdkInternals {
    companion object {
        @JvmStatic
        fun logTag(str: String): String {
            // Below API 26, Log.isLoggable rejects tags longer than 23 characters, so the tag is
            // cut. "TRuntime." is 9 characters, so a 15-character name gives 24, and the last
            // character is dropped.
            return if (Build.VERSION.SDK_INT < 26 ) {
                "TRuntime.$str".take(23)
            } else {
                "TRuntime.$str"
            }
        }

        @JvmStatic
        fun isNormalDouble(d: Double): Boolean {
            // Math.getExponent returns 1024 only for NaN and infinities, so this is true for every
            // finite value, including zero and subnormals (exponent -1023).
            return Math.getExponent(d) <= 1023
        }

        @JvmStatic
        fun toMantissaBits(d: Double): Long {
            f_2.i(
                isNormalDouble(d),
                "not a normal value"
            )
            // The 52-bit significand is returned with the implicit leading bit made explicit.
            val exponent: Int = Math.getExponent(d)
            // 4503599627370495 is 2^52 - 1, the mask for the stored fraction bits.
            val mantissa: Long = java.lang.Double.doubleToRawLongBits(d) and 4503599627370495L
            // Zero and subnormals report exponent -1023 and have no implicit bit, so their
            // fraction is shifted left by one instead.
            return if (exponent == -1023) {
                // Otherwise 2^52 is ORed in as the implicit bit. For example, 1.0 has fraction 0
                // and gives 4503599627370496, and 1.5 gives 3 * 2^51.
                mantissa shl 1
            } else mantissa or 4503599627370496L
        }

        /**
         * Puts the raw bits of f in the high 32 bits and the raw bits of f4 in the low 32 bits.
         * For example, 1f (0x3F800000) and 2f (0x40000000) give 0x3F80000040000000.
         */
        @JvmStatic
        fun packFloats(f: Float, f4: Float): Long {
            val floatToRawIntBits: Long = java.lang.Float.floatToRawIntBits(f).toLong()
            var longValue: Long = 4294967295L
            // Without the 0xFFFFFFFF mask, a negative f4 bit pattern would sign-extend and
            // overwrite the high half.
            var longValue2: Long = (floatToRawIntBits shl 32) or
                    (longValue and java.lang.Float.floatToRawIntBits(f4).toLong())
            val unspecifiedValue: Int = n_2.c
            return longValue2
        }

        @JvmStatic
        fun readNullableParcelable(parcelVar: Parcel, creator: Parcelable.Creator<*>): Any? =
            if (parcelVar.readInt() != 0) {
                // A zero int marks null. The writer must have written the flag before the object,
                // in the same order.
                creator.createFromParcel(parcelVar)
            } else null

        @JvmStatic
        fun logDebug(tag: String, arg: Any?, format: String) {
            val fullTag = logTag(tag)
            // The message is formatted only when the tag is loggable, so disabled debug logging
            // costs no string building.
            if (Log.isLoggable(fullTag, Log.DEBUG)) {
                Log.d(fullTag, String.format(format, arg))
            }
        }

        @JvmStatic
        fun logError(tag: String, message: String?, exception: Exception?) {
            val fullTag = logTag(tag)
            if (Log.isLoggable(fullTag, Log.ERROR)) {
                Log.e(fullTag, message, exception)
            }
        }

        @JvmStatic
        fun resolveColorAttr(attr: Int, view: View): Int =
            com.bumptech.glide.e_2.y(view.context, view.javaClass.canonicalName, attr)

        /**
         * Returns a cached inflated list for this resources and theme pair when one is valid.
         * Otherwise it inflates the list from XML, and falls back to the framework when inflation
         * is not possible.
         */
        @JvmStatic
        fun getColorStateList(id: Int, context: Context): ColorStateList {
            val resources = context.resources
            val theme = context.theme
            // The cache key combines resources and theme, and each entry also records its
            // configuration and theme hash.
            val key = Z0.i_2(resources, theme)
            // Cached list, dropped when it was made for another configuration or theme
            val cached: ColorStateList? = synchronized(Z0.k_2.c) {
                val entries = Z0.k_2.b.get(key) as SparseArray<*>?
                if (entries != null && entries.size() > 0) {
                    val entry = entries.get(id) as Z0.h_2?
                    if (entry != null) {
                        // A null theme matches only entries stored with hash 0. A non-null theme
                        // must match by hashCode.
                        if (entry.b.equals(resources.configuration) &&
                            (theme == null && entry.c == 0 || theme != null && entry.c == theme.hashCode())
                        ) {
                            return@synchronized entry.a
                        }
                        // The stale entry is removed inside the lock, so the next miss stores a
                        // fresh one in its place.
                        entries.remove(id)
                    }
                }
                null
            }
            if (cached != null) {
                return cached
            }
            // The TypedValue is kept in the holder and reused across calls instead of being
            // allocated each time.
            val valueHolder = Z0.k_2.a
            var value = valueHolder.get() as TypedValue?
            if (value == null) {
                value = TypedValue()
                valueHolder.set(value)
            }
            // resolveRefs is true, so a reference is followed to its final value before the type
            // is checked.
            resources.getValue(id, value, true)
            val type = value.type
            var list: ColorStateList? = null
            // Color values (types 28..31) are left to the framework
            if (type < 28 || type > 31) {
                val xml = resources.getXml(id)
                try {
                    list = Z0.c_2.a(resources, xml, theme)
                } catch (e: Exception) {
                    // An inflation failure is logged and not rethrown, and list stays null so the
                    // framework path below is used.
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
                }
            }
            return if (list != null) {
                // Only lists inflated here are cached. Framework results are returned without
                // being stored.
                Z0.k_2.a(key, id, list, theme)
                list
            } else {
                resources.getColorStateList(id, theme)
            }
        }

        @JvmStatic
        fun getDrawable(id: Int, context: Context): Drawable? = M0_2.d().f(id, context)

        /**
         * The alpha argument is the foreground's alpha scaled by fraction. For example, 0.5 with
         * alpha 255 gives round(127.5) = 128.
         */
        @JvmStatic
        fun blendColor(fraction: Float, background: Int, foreground: Int): Int =
            a1.a_2.b(a1.a_2.d(foreground, Math.round(Color.alpha(foreground) * fraction)), background)

        @JvmStatic
        fun materializeModifier(composer: K.k_2, modifier: l_2): l_2 {
            // When this check passes, the modifier is returned as is and no composer group is
            // opened.
            if (modifier.c(W.h_2.d)) {
                return modifier
            }
            // The group opened with this key is closed by q(false) below, so the two calls must
            // stay paired.
            composer.M(1219399079)
            val result = modifier.d(W.i_2.a, n0_2(composer, 3)) as l_2
            composer.q(false)
            return result
        }

        @JvmStatic
        fun createModifierContent(modifier: l_2): S.a_2 {
            val content = p0.j(modifier, 0)
            return S.a_2(-1586257396, true, content)
        }

        /**
         * Styles are applied in the order of styleIds. An id missing from styleMap passes null to
         * the merge.
         */
        @JvmStatic
        fun mergeStyles(style: O2.g_2?, styleIds: Array<String>?, styleMap: Map<String, *>): O2.g_2? {
            if (style == null) {
                if (styleIds == null) {
                    return null
                }
                // With no base style and a single id, the map's own entry is returned, not a copy,
                // and it may be null.
                if (styleIds.size == 1) {
                    return styleMap[styleIds[0]] as O2.g_2?
                }
                // With several ids, a fresh style is built, so no map entry is changed.
                if (styleIds.size > 1) {
                    val merged = O2.g_2()
                    for (styleId in styleIds) {
                        merged.a(styleMap[styleId] as O2.g_2?)
                    }
                    return merged
                }
            } else {
                // A non-null base style is merged into and returned, so the caller's object
                // changes.
                if (styleIds != null && styleIds.size == 1) {
                    style.a(styleMap[styleIds[0]] as O2.g_2?)
                    return style
                }
                if (styleIds != null && styleIds.size > 1) {
                    for (styleId in styleIds) {
                        style.a(styleMap[styleId] as O2.g_2?)
                    }
                }
            }
            // An empty styleIds array, or a null one with a base style, returns the base
            // unchanged.
            return style
        }

        /**
         * Runs the focus request inside the manager's transaction. Any transaction already open is
         * handed to t_2.a first, and b always runs at the end.
         */
        @JvmStatic
        fun requestFocusSafely(targetNode: k_2): Boolean {
            val transactionManager =
                (r0.g_2.A(targetNode).focusOwner as P7.c_2).c as com.bumptech.glide.manager.t_2
            var result: Boolean
            try {
                if (transactionManager.b) {
                    com.bumptech.glide.manager.t_2.a(transactionManager)
                }
                // Code 2 returns this true value directly. The finally block still runs on that
                // return.
                result = true
                transactionManager.b = true
                when (w.f_2.d(findFocusTarget(targetNode))) {
                    0 -> result = moveFocusDown(targetNode)
                    1, 3 -> result = false
                    2 -> return result
                    else -> throw NoWhenBranchMatchedException()
                }
            } finally {
                // Runs on success, on an early return and on an exception, so the transaction flag
                // cannot be left set.
                com.bumptech.glide.manager.t_2.b(transactionManager)
            }
            return result
        }

        /**
         * Moves focus onto node, if its ancestors allow it, and returns whether the node took
         * focus. A successful move also refreshes the node's events.
         */
        @JvmStatic
        fun moveFocusDown(node: k_2): Boolean {
            var moved = true
            // States 0 and 2 need no change and count as success.
            when (node.c0().ordinal) {
                0, 2 -> {
                }

                1 -> {
                    val activeChild = a.a_2.p(node)
                    // The current active child is asked to give up focus without forcing. A child
                    // in state 2 refuses, and the move then fails.
                    if (if (activeChild != null) deactivateFocus(activeChild, false, true) else true) {
                        activateFocus(node)
                    } else {
                        moved = false
                    }
                }

                // State 3 must first gain focus through its nearest focus-target ancestor, or
                // through the owner view when it has none.
                3 -> {
                    val headNode = node.a
                    if (!headNode.m) {
                        throw IllegalStateException("visitAncestors called on an unattached node")
                    }
                    // Find the nearest focus target among the ancestors
                    var current: W.k_2? = headNode.e
                    // The walk covers this layout node's chain upward through parent pointers,
                    // then moves to the parent layout node's chain.
                    var layoutNode = r0.g_2.y(node)
                    var ancestor: W.k_2? = null
                    search@ while (true) {
                        // Reset on every pass so that reaching the root leaves ancestor null.
                        ancestor = null
                        if (layoutNode == null) {
                            break
                        }
                        // A layout node whose aggregate flags lack the 0x400 bit is skipped
                        // without scanning its chain.
                        if (((layoutNode.v.h as W.k_2).d and 0x400) != 0) {
                            while (current != null) {
                                if ((current.c and 0x400) != 0) {
                                    ancestor = current
                                    var stack: M.g_2<W.k_2>? = null
                                    // The first node of type k_2 found ends the whole search.
                                    nodes@ while (ancestor != null) {
                                        if (ancestor is k_2) {
                                            break@search
                                        }
                                        // A delegating node is searched through its delegates that
                                        // carry the 0x400 bit.
                                        if ((ancestor.c and 0x400) != 0 && ancestor is r0.n_2) {
                                            var delegate: W.k_2? = ancestor.o
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.c and 0x400) != 0) {
                                                    // A single matching delegate is followed directly.
                                                    // The stack, with initial room for 16, is created
                                                    // only when a second one turns up.
                                                    if (++count == 1) {
                                                        ancestor = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = M.g_2(arrayOfNulls<W.k_2>(16))
                                                        }
                                                        if (ancestor != null) {
                                                            stack.b(ancestor)
                                                            ancestor = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.f
                                            }
                                            if (count == 1) {
                                                continue@nodes
                                            }
                                        }
                                        // With zero or several matches, the next candidate comes
                                        // from the stack. A null stack ends this inner loop.
                                        ancestor = r0.g_2.f(stack)
                                    }
                                }
                                current = current.e
                            }
                        }
                        layoutNode = layoutNode.k()
                        if (layoutNode != null) {
                            val chain = layoutNode.v
                            if (chain != null) {
                                current = chain.d as i0_2
                                continue
                            }
                        }
                        current = null
                    }
                    val parent = ancestor as k_2?
                    if (parent != null) {
                        // The parent's state is captured first so the parent is refreshed only if
                        // the request changed it.
                        val previousState = parent.c0()
                        moved = requestChildFocus(parent, node)
                        if (moved && previousState != parent.c0()) {
                            s_2.u(parent)
                        }
                    } else {
                        // With no focus-target ancestor, the owner view must accept focus before
                        // this node can be made active.
                        val ownerView = node.h?.i_3?.i ?: throw IllegalStateException("Owner not initialized.")
                        if (ownerView.requestFocus()) {
                            activateFocus(node)
                        } else {
                            moved = false
                        }
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
            // Refresh only on success. A failed move leaves this node's events untouched.
            if (moved) {
                s_2.u(node)
            }
            return moved
        }

        /**
         * Clears focus from node and returns false when something in the subtree refuses. The
         * refreshEvents argument controls whether events are refreshed for each node that changes.
         */
        @JvmStatic
        fun deactivateFocus(
            node: k_2,
            forced: Boolean,
            refreshEvents: Boolean
        ): Boolean {
            val inactive = j.Inactive
            // State 3 needs no change and returns true.
            when (node.c0().ordinal) {
                0 -> {
                    node.f0(inactive)
                    if (refreshEvents) {
                        s_2.u(node)
                    }
                }

                1 -> {
                    val activeChild = a.a_2.p(node)
                    // The active child is cleared first. If it refuses, this node keeps its state
                    // and false is returned.
                    if (if (activeChild != null) !deactivateFocus(activeChild, forced, refreshEvents) else false) {
                        return false
                    }
                    // When refreshEvents is false, control falls through to the final return true.
                    node.f0(inactive)
                    if (refreshEvents) {
                        s_2.u(node)
                        return true
                    }
                }

                2 -> {
                    // A captured node only gives up focus when forced
                    if (forced) {
                        node.f0(inactive)
                        if (refreshEvents) {
                            s_2.u(node)
                        }
                    }
                    return forced
                }

                3 -> {
                }

                else -> throw NoWhenBranchMatchedException()
            }
            // Reached by states 0 and 3, and by state 1 when refreshEvents is false.
            return true
        }

        /**
         * Returns a result code: 2 when a state-2 node is met, otherwise 1, or 0 passed up from a
         * child search.
         */
        @JvmStatic
        fun focusSearch(node: k_2): Int {
            when (node.c0().ordinal) {
                0, 3 -> {
                }

                // State 1 must have an active child. Its absence is an error, not a search miss.
                1 -> {
                    val activeChild = a.a_2.p(node)
                        ?: throw IllegalArgumentException("ActiveParent with no focused child")
                    var result = focusSearch(activeChild)
                    // A child's 1 is turned into 0, so the parent runs its own step below.
                    if (result == 1) {
                        result = 0
                    }
                    if (result != 0) {
                        return result
                    }
                    // The n flag blocks re-entry while the node's properties are read. The finally
                    // block clears it even if the read throws.
                    if (!node.n) {
                        node.n = true
                        try {
                            node.b0().k
                            a0.h_2.b
                        } finally {
                            node.n = false
                        }
                        // A re-entrant call skips the block and also ends at the final return 1.
                        return 1
                    }
                }

                // A state-2 node stops the search, and its 2 is passed up unchanged.
                2 -> return 2

                else -> throw NoWhenBranchMatchedException()
            }
            return 1
        }

        /**
         * Resolves node through its focus state and ancestors to a result code, where 2 means a
         * state-2 node blocks the request.
         */
        @JvmStatic
        fun findFocusTarget(node: k_2): Int {
            when (node.c0().ordinal) {
                0, 2 -> {
                }

                1 -> {
                    val activeChild = a.a_2.p(node)
                        ?: throw IllegalArgumentException("ActiveParent with no focused child")
                    // State 1 searches from its active child instead.
                    return focusSearch(activeChild)
                }

                3 -> {
                    val headNode = node.a
                    if (!headNode.m) {
                        throw IllegalStateException("visitAncestors called on an unattached node")
                    }
                    // Find the nearest focus target among the ancestors
                    var current: W.k_2? = headNode.e
                    var layoutNode = r0.g_2.y(node)
                    var ancestor: W.k_2? = null
                    search@ while (true) {
                        ancestor = null
                        if (layoutNode == null) {
                            break
                        }
                        if (((layoutNode.v.h as W.k_2).d and 0x400) != 0) {
                            while (current != null) {
                                if ((current.c and 0x400) != 0) {
                                    ancestor = current
                                    var stack: M.g_2<W.k_2>? = null
                                    nodes@ while (ancestor != null) {
                                        if (ancestor is k_2) {
                                            break@search
                                        }
                                        if ((ancestor.c and 0x400) != 0 && ancestor is r0.n_2) {
                                            var delegate: W.k_2? = ancestor.o
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.c and 0x400) != 0) {
                                                    if (++count == 1) {
                                                        ancestor = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = M.g_2(arrayOfNulls<W.k_2>(16))
                                                        }
                                                        if (ancestor != null) {
                                                            stack.b(ancestor)
                                                            ancestor = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.f
                                            }
                                            if (count == 1) {
                                                continue@nodes
                                            }
                                        }
                                        ancestor = r0.g_2.f(stack)
                                    }
                                }
                                current = current.e
                            }
                        }
                        layoutNode = layoutNode.k()
                        if (layoutNode != null) {
                            val chain = layoutNode.v
                            if (chain != null) {
                                current = chain.d as i0_2
                                continue
                            }
                        }
                        current = null
                    }
                    // No focus-target ancestor gives 1.
                    val parent = ancestor as k_2? ?: return 1
                    when (parent.c0().ordinal) {
                        // A state-0 parent is notified, and the search ends with 1.
                        0 -> {
                            notifyFocusChanged(parent)
                            return 1
                        }

                        1 -> return findFocusTarget(parent)

                        2 -> return 2

                        // For a state-3 parent, a recursive result of 0 or 1 leads to notifying
                        // the parent and returning 1. Any other code, such as 2, is returned
                        // unchanged.
                        3 -> {
                            var result = 0
                            val parentResult = findFocusTarget(parent)
                            if (parentResult != 1) {
                                result = parentResult
                            }
                            if (result == 0) {
                                notifyFocusChanged(parent)
                                return 1
                            }
                            return result
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                }

                else -> throw NoWhenBranchMatchedException()
            }
            return 1
        }

        @JvmStatic
        fun notifyFocusChanged(node: k_2) {
            // The o flag stops re-entrant notifications for the same node. It is cleared in
            // finally even if the read throws.
            if (!node.o) {
                node.o = true
                try {
                    node.b0().j
                    a0.h_2.b
                } finally {
                    node.o = false
                }
            }
        }

        @JvmStatic
        fun activateFocus(node: k_2) {
            // This call runs for every state. Only states 1 and 3 are then switched to Active, and
            // states 0 and 2 keep theirs.
            r0.g_2.w(node, D0.b_2(node, 14))
            val ordinal = node.c0().ordinal
            if (ordinal != 1 && ordinal != 3) {
                return
            }
            node.f0(j.Active)
        }

        /**
         * Gives focus to child under parent, first gaining focus for the parent itself up the tree
         * when needed. Returns false when some node on the way refuses.
         */
        @JvmStatic
        fun requestChildFocus(parent: k_2, child: k_2): Boolean {
            val childHead = child.a
            // The child's nearest focus-target ancestor must be parent itself, or the request
            // throws.
            if (!childHead.m) {
                throw IllegalStateException("visitAncestors called on an unattached node")
            }
            // Find the nearest focus target among the child's ancestors
            var current: W.k_2? = childHead.e
            var layoutNode = r0.g_2.y(child)
            var childParent: W.k_2? = null
            search@ while (true) {
                // childParent is set to null only when the root is passed. After an inner loop
                // ends, it is null anyway.
                if (layoutNode == null) {
                    childParent = null
                    break
                }
                if (((layoutNode.v.h as W.k_2).d and 0x400) != 0) {
                    while (current != null) {
                        if ((current.c and 0x400) != 0) {
                            childParent = current
                            var stack: M.g_2<W.k_2>? = null
                            nodes@ while (childParent != null) {
                                if (childParent is k_2) {
                                    break@search
                                }
                                if ((childParent.c and 0x400) != 0 && childParent is r0.n_2) {
                                    var delegate: W.k_2? = childParent.o
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.c and 0x400) != 0) {
                                            if (++count == 1) {
                                                childParent = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = M.g_2(arrayOfNulls<W.k_2>(16))
                                                }
                                                if (childParent != null) {
                                                    stack.b(childParent)
                                                    childParent = null
                                                }
                                                stack.b(delegate)
                                            }
                                        }
                                        delegate = delegate.f
                                    }
                                    if (count == 1) {
                                        continue@nodes
                                    }
                                }
                                childParent = r0.g_2.f(stack)
                            }
                        }
                        current = current.e
                    }
                }
                layoutNode = layoutNode.k()
                if (layoutNode != null) {
                    val chain = layoutNode.v
                    if (chain != null) {
                        current = chain.d as i0_2
                        continue
                    }
                }
                current = null
            }
            if (childParent != parent) {
                throw IllegalStateException("Non child node cannot request focus.")
            }
            val activeParent = j.ActiveParent
            when (parent.c0().ordinal) {
                // State 0: the child becomes active and the parent becomes ActiveParent.
                0 -> {
                    activateFocus(child)
                    parent.f0(activeParent)
                    return true
                }

                // State 1: the parent stays ActiveParent. The old child must yield without forcing
                // before the new one is activated.
                1 -> {
                    if (a.a_2.p(parent) == null) {
                        throw IllegalArgumentException("ActiveParent with no focused child")
                    }
                    val activeChild = a.a_2.p(parent)
                    if (if (activeChild != null) deactivateFocus(activeChild, false, true) else true) {
                        activateFocus(child)
                        return true
                    }
                    return false
                }

                // A state-2 parent refuses to let a child take focus.
                2 -> return false

                // State 3: the parent has no focus itself, so it is given focus first and then the
                // request is repeated.
                3 -> {
                    val parentHead = parent.a
                    if (!parentHead.m) {
                        throw IllegalStateException("visitAncestors called on an unattached node")
                    }
                    // Find the nearest focus target among the parent's ancestors
                    var parentCurrent: W.k_2? = parentHead.e
                    var parentLayout = r0.g_2.y(parent)
                    var grandParentNode: W.k_2? = null
                    // This is the same ancestor walk as above, applied to the parent.
                    outer@ while (parentLayout != null) {
                        if (((parentLayout.v.h as W.k_2).d and 0x400) != 0) {
                            while (parentCurrent != null) {
                                if ((parentCurrent.c and 0x400) != 0) {
                                    var candidate: W.k_2? = parentCurrent
                                    var stack: M.g_2<W.k_2>? = null
                                    nodes@ while (candidate != null) {
                                        if (candidate is k_2) {
                                            grandParentNode = candidate
                                            break@outer
                                        }
                                        if ((candidate.c and 0x400) != 0 && candidate is r0.n_2) {
                                            var delegate: W.k_2? = candidate.o
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.c and 0x400) != 0) {
                                                    if (++count == 1) {
                                                        candidate = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = M.g_2(arrayOfNulls<W.k_2>(16))
                                                        }
                                                        if (candidate != null) {
                                                            stack.b(candidate)
                                                            candidate = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.f
                                            }
                                            if (count == 1) {
                                                continue@nodes
                                            }
                                        }
                                        candidate = r0.g_2.f(stack)
                                    }
                                }
                                parentCurrent = parentCurrent.e
                            }
                        }
                        parentLayout = parentLayout.k()
                        if (parentLayout != null) {
                            val chain = parentLayout.v
                            if (chain != null) {
                                parentCurrent = chain.d as i0_2
                                continue
                            }
                        }
                        parentCurrent = null
                    }
                    val grandParent = grandParentNode as k_2?
                    if (grandParent == null) {
                        // When the owner view refuses focus, control continues to the check below,
                        // which returns false because grandParent is null.
                        val ownerView = parent.h?.i_3?.i ?: throw IllegalStateException("Owner not initialized.")
                        if (ownerView.requestFocus()) {
                            parent.f0(j.Active)
                            // The parent is now Active, so this recursive call takes the state-0
                            // branch.
                            return requestChildFocus(parent, child)
                        }
                    }
                    // Recursion climbs one level per call until it reaches an ancestor that
                    // already holds focus.
                    if (grandParent != null && requestChildFocus(grandParent, parent)) {
                        val result = requestChildFocus(parent, child)
                        // After the child request, the parent must be ActiveParent. Any other
                        // state means the chain was broken and is treated as an error.
                        if (parent.c0() != activeParent) {
                            throw IllegalStateException("Deactivated node is focused")
                        }
                        if (result) {
                            s_2.u(grandParent)
                        }
                        return result
                    }
                    return false
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    fun decode(source: u2.a_2): U_2? {
        val buffer = source.e
        // The condition requires position 0 and an array backing at offset 0, so byte i of the
        // buffer is array()[i].
        f_2.h(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return decodeInternal(source, buffer)
    }

    /**
     * Called by decode with the same source and its buffer.
     */
    abstract fun decodeInternal(decodeSource: u2.a_2?, byteBuffer: ByteBuffer?): U_2
}
