package app.common

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.compose.foundation.text.modifiers.TextStringSimpleElement
import androidx.compose.ui.platform.Q_2
import androidx.compose.ui.platform.e0_2
import app.analytics.EventManager
import app.pip.PipEndEvent
import app.pip.PipSessionState
import app.util.AppHelpers
import basictext.SimpleTextRestart
import basictext.TextMeasurePolicy
import collection.MutableVector
import com.bumptech.glide.f_2
import focus.FocusTargetNode
import font.FontResolver
import foundation.TextLocals
import java.lang.reflect.InvocationTargetException
import lambdas.NodeFactoryCall
import layout.PaidEventListener
import locals.ModifierLocals
import math.MathChecks
import media.BitReader
import modifiers.ComposedModifiers
import node.DelegatingNode
import node.NodeSetters
import node.NodeUtils
import node.TailModifierNode
import offset.OffsetDefaults
import resources.ColorLookup
import runtime.Composer
import runtime.NodeUpdater
import text.TextStyle
import tooltip.TooltipApi26
import tooltip.TooltipHandler
import ui.Modifier
import ui.ModifierNode

object AppUtilsSdkInternals {
    /**
     * Emits one layout node whose modifier draws text. Only the minLines/maxLines checks and the
     * node emission are skipped when nothing changed.
     */
    @JvmStatic
    fun SimpleText(
        text: String,
        modifier: Modifier,
        style: TextStyle,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        composer: Composer,
        changed: Int
    ) {
        // Every start in this body is matched by an end before endRestartGroup. Group keys must
        // stay identical between compositions so the slot table lines up.
        composer.startRestartGroup(-1186827822)
        // Each argument owns a 3-bit slot in changed. A zero slot means the caller left it
        // unknown, so it is filled by comparing with the composer: the low bit means same, the
        // middle bit means different.
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = dirty or if (composer.changed(text)) 0x4 else 0x2
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(modifier)) 0x20 else 0x10
        }
        if (changed and 0x380 == 0) {
            dirty = dirty or if (composer.changed(style)) 0x100 else 0x80
        }
        if (changed and 0x1c00 == 0) {
            dirty = dirty or if (composer.changedInstance(null)) 0x800 else 0x400
        }
        if (0xe000 and changed == 0) {
            dirty = dirty or if (composer.changed(overflow)) 0x4000 else 0x2000
        }
        if (0x70000 and changed == 0) {
            dirty = dirty or if (composer.changed(softWrap)) 0x20000 else 0x10000
        }
        if (0x380000 and changed == 0) {
            dirty = dirty or if (composer.changed(maxLines)) 0x100000 else 0x80000
        }
        if (0x1c00000 and changed == 0) {
            dirty = dirty or if (composer.changed(minLines)) 0x800000 else 0x400000
        }
        // Skips only when the composer allows skipping and the masked dirty bits equal the
        // all-same pattern. 0x2000000 is forced on, so the slot after minLines never blocks the
        // skip.
        if ((dirty or 0x2000000) and 0xb6db6db == 0x2492492 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // These checks run only on a real composition. For example, minLines 0, or minLines 3
            // with maxLines 2, throws IllegalArgumentException.
            if (minLines <= 0 || maxLines <= 0) {
                val message = "both minLines $minLines and maxLines $maxLines must be greater than zero".toString()
                val stringPlus: String = message
                throw IllegalArgumentException(stringPlus.toString())
            }
            if (minLines > maxLines) {
                val message2 = "minLines $minLines must be less than or equal to maxLines $maxLines".toString()
                val stringPlus2: String = message2
                throw IllegalArgumentException(stringPlus2.toString())
            }
            if (composer.consume(TextLocals.selectionRegistrar) != null) {
                throw ClassCastException()
            }
            composer.startReplaceableGroup(959238528)
            composer.end(false)
            composer.startReplaceableGroup(959239868)
            val modifier2 = androidx.compose.ui.graphics.a_2.a(modifier, 0.0f, null, false, 131071)
                .then(
                    TextStringSimpleElement(
                        text,
                        style,
                        composer.consume(e0_2.h) as FontResolver,
                        overflow,
                        softWrap,
                        maxLines,
                        minLines
                    )
                )
            composer.end(false)
            val measurePolicy = TextMeasurePolicy
            composer.startReplaceableGroup(544976794)
            val keyHash = composer.compoundKeyHash
            val materialized = ComposedModifiers.materialize(composer, modifier2)
            val localMap = composer.currentCompositionLocalMap()
            val factory = NodeSetters.constructor
            composer.startReplaceableGroup(1405779621)
            // On first composition the node is created; on later ones the existing node is reused
            // and only its setters run.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(NodeFactoryCall(factory, 2))
            } else {
                composer.useNode()
            }
            NodeUpdater.set(composer, NodeSetters.setMeasurePolicy, measurePolicy)
            NodeUpdater.set(composer, NodeSetters.setCompositionLocalMap, localMap)
            NodeUpdater.set(composer, NodeSetters.setModifier, materialized)
            val setKeyHash = NodeSetters.setCompositeKeyHash
            // The key hash is pushed to the node only when inserting or when it differs from the
            // remembered one, so an unchanged hash costs no apply.
            if (composer.inserting || composer.rememberedValue() != keyHash) {
                composer.updateRememberedValue(keyHash)
                composer.apply(keyHash, setKeyHash)
            }
            // Closes the reusable node, then the two replaceable groups opened before it,
            // innermost first.
            composer.end(true)
            composer.end(false)
            composer.end(false)
        }
        // The restart scope re-invokes with the original arguments and the original changed bits
        // when this scope is invalidated.
        val scopeUpdateScope = composer.endRestartGroup()
        if (scopeUpdateScope != null) {
            scopeUpdateScope.updateScope =
                SimpleTextRestart(text, modifier, style, overflow, softWrap, maxLines, minLines, changed)
        }
    }

    @JvmStatic
    fun skipFlags(reader: BitReader) {
        reader.skipBits(3)
        reader.skipBits(8)
        val hasErrors = reader.readBit()
        val hasHrd = reader.readBit()
        if (hasErrors) reader.skipBits(5)
        if (hasHrd) reader.skipBits(6)
    }

    @JvmStatic
    fun unpackSize(l: Long): Long = AppHelpers.packInts((l shr 32).toInt(), (l and 0xffffffffL).toInt())

    @JvmStatic
    fun packTwoInts(i1: Int, i2: Int): Long = (i1.toLong() shl 32) or (i2.toLong() and 0xffffffffL)

    @JvmStatic
    fun packSizeToLong(s: Int): Long {
        val zero = OffsetDefaults.zero
        return (s.toLong() shl 32) or (0L and 0xffffffffL)
    }

    @JvmStatic
    fun isNonSafeMethod(str: String): Boolean = str != "GET" && str != "HEAD"

    @JvmStatic
    fun resolveDimensionSize(i: Int, composer: Composer): Long {
        val context = composer.consume(Q_2.b) as Context
        return ColorLookup.instance.getColor(context, i)
    }

    @JvmStatic
    fun validateAncestors(k: FocusTargetNode) {
        var ancestor: ModifierNode? = null
        val localNode = k.node
        if (!localNode.isAttached) throw IllegalStateException("visitAncestors called on an unattached node")
        // The walk starts at the parent, so k itself is never taken as its own ancestor.
        var node: ModifierNode? = localNode.parent
        var layoutNode: androidx.compose.ui.node.a_2? = NodeUtils.requireLayoutNode(k)
        search@ while (true) {
            ancestor = null
            if (layoutNode == null) {
                break
            }
            // A layout node whose aggregate lacks the bit is passed over without visiting its
            // nodes.
            if ((layoutNode.v.head as ModifierNode).aggregateChildKindSet and 0x400 != 0) {
                while (node != null) {
                    if ((node.kindSet and 0x400) != 0) {
                        ancestor = node
                        var s: MutableVector<ModifierNode>? = null
                        while (ancestor != null) {
                            if (ancestor is FocusTargetNode) {
                                break@search
                            }
                            // A single matching delegate is descended into in place. When there
                            // are several, they go on the stack s and are popped in turn.
                            if ((ancestor.kindSet and 0x400) != 0 && ancestor is DelegatingNode) {
                                var curDelegate = ancestor.delegate
                                var countBefore = 0
                                while (curDelegate != null) {
                                    if ((curDelegate.kindSet and 0x400) != 0) {
                                        countBefore++
                                        if (countBefore == 1) {
                                            ancestor = curDelegate
                                        } else {
                                            if (s == null) {
                                                s = MutableVector(arrayOfNulls(16))
                                            }
                                            if (ancestor != null) {
                                                s.add(ancestor)
                                                ancestor = null
                                            }
                                            s.add(curDelegate)
                                        }
                                    }
                                    curDelegate = curDelegate.child
                                }
                                if (countBefore == 1) {
                                    continue
                                }
                            }
                            ancestor = NodeUtils.pop(s)
                        }
                    }
                    node = node.parent
                }
            }
            // Moving to the parent layout node resumes from its tail node. When there is none, the
            // search ends with ancestor null.
            layoutNode = layoutNode.k()
            if (layoutNode != null) {
                val v = layoutNode.v
                if (v != null) {
                    node = v.tail as TailModifierNode
                    continue
                }
            }
            node = null
        }
        val focusAncestor = ancestor as FocusTargetNode?
        if (focusAncestor != null) {
            val key = PaidEventListener.key
            if (ModifierLocals.read(focusAncestor, key) != null) throw ClassCastException()
            if (ModifierLocals.read(k, key) != null) throw ClassCastException()
        } else if (ModifierLocals.read(k, PaidEventListener.key) != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun setTooltipText(view: View, tooltipText: CharSequence?) {
        // From API 26 the platform handles tooltips. Below that, TooltipHandler manages them.
        if (Build.VERSION.SDK_INT >= 26) {
            TooltipApi26.setTooltipText(view, tooltipText)
            return
        }
        val instance = TooltipHandler.pendingHandler
        // A pending tooltip anchored to this view is dropped before the text changes.
        if (instance != null && instance.anchor === view) {
            TooltipHandler.setPendingHandler(null)
        }
        // TextUtils.isEmpty is true for null too. Either way the visible tooltip on this view is
        // hidden and long-press and hover handling are removed.
        if (TextUtils.isEmpty(tooltipText)) {
            val instance2 = TooltipHandler.activeHandler
            instance2?.let { tt ->
                if (tt.anchor === view) {
                    tt.hide()
                }
            }
            view.setOnLongClickListener(null)
            view.isLongClickable = false
            view.setOnHoverListener(null)
            return
        }
        TooltipHandler(view, tooltipText)
    }

    @JvmStatic
    fun skipHeaderSection(reader: BitReader) {
        // Mode 0 has a fixed 6-bit body. Modes 1 to 3 start with a count, and mode 3 consumes
        // nothing after it.
        val mode = reader.readBits(2)
        if (mode == 0) {
            reader.skipBits(6)
            return
        }
        // If the count cannot be read, readVariableInt gives -1, so m is 0 and nothing more is
        // skipped.
        val m = readVariableInt(reader, 5, 8, 16) + 1
        when (mode) {
            1 -> reader.skipBits(m * 7)
            2 -> {
                val hasCellUlx = reader.readBit()
                val ulxTimes2 = if (hasCellUlx) 1 else 5
                val ulyTimes2 = if (hasCellUlx) 7 else 5
                val widthIdc = if (hasCellUlx) 8 else 6

                var i = 0
                while (i < m) {
                    val numSegmentsInSet: Int
                    if (reader.readBit()) {
                        val segmentIndices = 7
                        reader.skipBits(segmentIndices)
                        numSegmentsInSet = 0
                    } else {
                        if (reader.readBits(2) == 3 && reader.readBits(ulyTimes2) * ulxTimes2 != 0) {
                            reader.skipBit()
                        }
                        numSegmentsInSet = reader.readBits(widthIdc) * ulxTimes2
                        if (numSegmentsInSet != 0 && numSegmentsInSet != 180) {
                            reader.skipBit()
                        }
                        reader.skipBit()
                    }
                    // An extra bit may mark that the next entry is skipped.
                    if (numSegmentsInSet != 0 && numSegmentsInSet != 180 && reader.readBit()) {
                        i++
                    }
                    i++
                }
            }
        }
    }

    // Reads a value in up to three parts; an all-ones part means the next part follows.
    @JvmStatic
    fun readVariableInt(reader: BitReader, bits1: Int, bits2: Int, bits3: Int): Int {
        // Each width must be at most 31; 1 shl 31 would be negative.
        f_2.h(Math.max(Math.max(bits1, bits2), bits3) <= 31)
        val maxVal1 = (1 shl bits1) - 1
        val maxVal2 = (1 shl bits2) - 1
        MathChecks.checkedAdd(MathChecks.checkedAdd(maxVal1, maxVal2), 1 shl bits3)
        // With widths 5, 8 and 16, a first part of 31 followed by 10 gives 41. The largest value
        // is 31 + 255 + 65535 = 65821. A result is never negative, so -1 marks running out of
        // bits.
        if (reader.bitsLeft() >= bits1) {
            var result = reader.readBits(bits1)
            if (result == maxVal1) {
                if (reader.bitsLeft() < bits2) {
                    return -1
                }
                val second = reader.readBits(bits2)
                result += second
                if (second == maxVal2) {
                    if (reader.bitsLeft() < bits3) {
                        return -1
                    }
                    return reader.readBits(bits3) + result
                }
            }
            return result
        }
        return -1
    }

}
