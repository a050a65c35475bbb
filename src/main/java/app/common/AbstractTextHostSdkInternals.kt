/*
 * Gathers static helpers for modifier node trees, layout coordinates, packed 64-bit values and a
 * byte-buffer timestamp reader, under an abstract type whose subclasses supply text-view
 * operations. The focus helpers work together: dispatchToAncestors climbs from a FocusTargetNode
 * and, for every FocusNodeHolder it meets before the next node carrying bit 0x400, calls
 * findFocusState and passes the result to onFocusEvent. findFocusState searches the holder's own
 * node and delegates first, then its descendants depth-first. packInt and packDouble go through
 * packFloat with 1 in the high 32 bits, which isInteractive then reports as false.
 */
package app.common

import android.content.Context
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.view.View
import androidx.compose.ui.platform.Q_2
import builders.SweepStatus
import collection.MutableVector
import focus.FocusNodeHolder
import focus.FocusState
import focus.FocusTargetNode
import geometry.Rect
import java.util.Collections
import kotlin.math.roundToInt
import layout.PopupNode
import media.BufferReader
import node.DelegatingNode
import node.LayoutCoordinator
import node.NodeUtils
import node.TailModifierNode
import runtime.Composer
import ui.ModifierNode
import unit.TextUnitTypes

// The library internals that stood in AbstractTextHost.kt (emoji2's text-view helper, Compose focus,
// layout and text-unit helpers, a TS timestamp reader), moved out verbatim so its billing-result
// text builds; the real packages hold them.
abstract class AbstractTextHostSdkInternals {
    companion object {
        @JvmStatic
        fun findFocusState(holder: FocusNodeHolder): FocusState {
            // The holder must also be a ModifierNode, or this cast throws ClassCastException. Its
            // node is where the first phase starts.
            val localNode = holder as ModifierNode
            var node: ModifierNode? = localNode.node
            var s: MutableVector<ModifierNode>? = null

            // First phase: the starting node and its matching delegates are searched before any
            // child is.
            while (node != null) {
                if (node is FocusTargetNode) {
                    val focusState = node.focusState()
                    val ordinal = focusState.ordinal
                    // A target whose state ordinal is 0, 1 or 2 is returned at once. A target in
                    // any other state is passed over and the search goes on.
                    if (ordinal == 0 || ordinal == 1 || ordinal == 2) {
                        return focusState
                    }
                } else if ((node.kindSet and 0x400) != 0 && node is DelegatingNode) {
                    // Only delegates carrying bit 0x400 count. With exactly one, it replaces node
                    // and the loop checks it again. With two or more, node and every match go onto
                    // the stack s.
                    var curDelegate = node.delegate
                    var countBefore = 0
                    while (curDelegate != null) {
                        if ((curDelegate.kindSet and 0x400) != 0) {
                            countBefore++
                            if (countBefore == 1) {
                                node = curDelegate
                            } else {
                                if (s == null) {
                                    // The stack is made only when needed, with room for 16, so the
                                    // single-delegate case allocates nothing.
                                    s = MutableVector(arrayOfNulls(16))
                                }
                                if (node != null) {
                                    // At this point node holds the first match. Pushing it keeps
                                    // it from being lost when the second match arrives. Later
                                    // matches find node null and push only themselves.
                                    s.add(node)
                                    node = null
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
                // Reached with no matching delegate, with several pushed, or after a target that
                // was passed over. The next node then comes from s.
                node = NodeUtils.pop(s)
            }

            val localNode2 = localNode.node
            // Visiting children requires an attached node, otherwise IllegalStateException is
            // thrown.
            if (!localNode2.isAttached) throw IllegalStateException("visitChildren called on an unattached node")
            val mutableVector = MutableVector<ModifierNode>(arrayOfNulls(16))
            val firstChild = localNode2.child
            // When there is no child in the chain, NodeUtils.addChildren seeds the vector from
            // localNode2. Otherwise the walk starts from that one child.
            if (firstChild == null) {
                NodeUtils.addChildren(mutableVector, localNode2)
            } else {
                mutableVector.add(firstChild)
            }

            // Popping from the end makes this depth-first. The last child pushed is searched
            // first.
            while (mutableVector.isNotEmpty()) {
                val currentNode = mutableVector.removeAt(mutableVector.size - 1) as ModifierNode
                // A subtree with no 0x400 in its aggregate is passed through by pushing its
                // children, without checking this chain.
                if ((currentNode.aggregateChildKindSet and 0x400) == 0) {
                    NodeUtils.addChildren(mutableVector, currentNode)
                } else {
                    var currentChild: ModifierNode? = currentNode
                    while (currentChild != null) {
                        // The chain is followed along child links up to its first node with bit
                        // 0x400. That node and its delegates are then searched as in the first
                        // phase, with a separate stack, childS.
                        if ((currentChild.kindSet and 0x400) != 0) {
                            var childS: MutableVector<ModifierNode>? = null
                            while (currentChild != null) {
                                if (currentChild is FocusTargetNode) {
                                    val focusState = currentChild.focusState()
                                    val ordinal = focusState.ordinal
                                    if (ordinal == 0 || ordinal == 1 || ordinal == 2) {
                                        return focusState
                                    }
                                } else if ((currentChild.kindSet and 0x400) != 0 && currentChild is DelegatingNode) {
                                    var curDelegate = currentChild.delegate
                                    var countBefore = 0
                                    while (curDelegate != null) {
                                        if ((curDelegate.kindSet and 0x400) != 0) {
                                            countBefore++
                                            if (countBefore == 1) {
                                                currentChild = curDelegate
                                            } else {
                                                if (childS == null) {
                                                    childS = MutableVector(arrayOfNulls(16))
                                                }
                                                if (currentChild != null) {
                                                    childS.add(currentChild)
                                                    currentChild = null
                                                }
                                                childS.add(curDelegate)
                                            }
                                        }
                                        curDelegate = curDelegate.child
                                    }
                                    if (countBefore == 1) {
                                        continue
                                    }
                                }
                                currentChild = NodeUtils.pop(childS)
                            }
                            // Only the first matching node in each chain is examined. Nodes below
                            // it are not.
                            break
                        }
                        currentChild = currentChild.child
                    }
                }
            }
            // Reached when no state with ordinal 0, 1 or 2 was found.
            return FocusState.Inactive
        }

        @JvmStatic
        fun readTimestamp(reader: BufferReader, tsTime: Int, tsPresent: Int): Long {
            reader.setPosition(tsTime)
            // Fewer than 5 bytes from tsTime cannot hold the 4-byte header plus a length byte.
            // Each failure path returns the same value, -9223372036854775807L.
            if (reader.bytesLeft() < 5) {
                return -9223372036854775807L
            }
            val tsHeader = reader.readInt()
            // Any header with the 8388608 bit set is rejected before its field is compared.
            if ((8388608 and tsHeader) != 0) {
                return -9223372036854775807L
            }
            // The mask keeps bits 8 to 20. A header of 0x00012300 gives 0x123, which must equal
            // tsPresent.
            val bits = (tsHeader and 2096896) shr 8
            if (bits != tsPresent) {
                return -9223372036854775807L
            }
            // Short-circuiting means the extra byte is read only when bit 32 of the header is set.
            if ((tsHeader and 32) == 0 || reader.readUnsignedByte() < 7 || reader.bytesLeft() < 7) {
                return -9223372036854775807L
            }
            // The length byte read above has already been consumed, so this is the next byte, and
            // it must have bit 16 set.
            val adaptationField = reader.readUnsignedByte()
            if ((adaptationField and 16) != 16) {
                return -9223372036854775807L
            }
            val data = ByteArray(6)
            reader.readBytes(0, data, 6)
            // Bytes are masked with 255 so negative bytes do not sign-extend. This builds a 33-bit
            // value: bytes 00 00 00 01 80 give (1 shl 1) or 1 = 3.
            val position1 = (data[0].toLong() and 255L) shl 25
            val position2 = (data[1].toLong() and 255L) shl 17
            val position3 = (data[2].toLong() and 255L) shl 9
            val position4 = (data[3].toLong() and 255L) shl 1
            val positionFinal = (data[4].toLong() and 255L) shr 7
            return position1 or position2 or position3 or position4 or positionFinal
        }

        @JvmStatic
        fun isSameClass(first: Any, second: Any): Boolean {
            // Compares exact runtime classes, so a subclass instance never matches its parent
            // class.
            return first.javaClass == second.javaClass
        }

        /**
         * c_ is marked read-only even when it is empty. An empty one is replaced by
         * SweepStatus.EMPTY, so the caller gets back the instance it passed only when its length
         * is positive.
         */
        @JvmStatic
        fun finalizeOrEmpty(c_: SweepStatus): SweepStatus {
            c_.checkIsMutable()
            c_.isReadOnly = true
            if (c_.length > 0) {
                return c_
            }
            return SweepStatus.EMPTY
        }

        /**
         * Because ceil runs first, roundToInt only ever sees a whole number, and its rule for
         * halves never applies.
         */
        @JvmStatic
        fun ceilToInt(f: Float): Int {
            // 2.1f gives 3 and -2.5f gives -2. roundToInt throws IllegalArgumentException on NaN.
            return Math.ceil(f.toDouble()).toFloat().roundToInt()
        }

        @JvmStatic
        fun createBuffer(): SweepStatus {
            return SweepStatus(10)
        }

        @JvmStatic
        fun isInteractive(l: Long): Boolean {
            val unitTypes = TextUnitTypes.all
            val rawBits = l
            // True only when bits 32 to 39 are zero. Values from packInt or packDouble have bit 32
            // set, so they give false.
            return rawBits and 0xFF00000000L == 0L
        }

        @JvmStatic
        fun singletonListOf(t: Any?): List<Any?> {
            // The list is immutable and may hold null.
            val list: List<Any?> = Collections.singletonList(t)
            return list
        }

        @JvmStatic
        fun dispatchToAncestors(k_: FocusTargetNode) {
            val localNode = k_.node
            if (!localNode.isAttached) {
                throw IllegalStateException("visitAncestors called on an unattached node")
            }
            // The walk starts at k_'s own node. That means k_ is visited too, and it is exempt
            // from the stop rule below.
            var layoutNode: androidx.compose.ui.node.a_2? = NodeUtils.requireLayoutNode(k_)
            var node: ModifierNode? = localNode
            while (layoutNode != null) {
                // A layout node whose head aggregate has neither 0x400 nor 0x1000 is skipped
                // without visiting its nodes.
                if ((layoutNode.v.head as ModifierNode).aggregateChildKindSet and 0x1400 != 0) {
                    while (node != null) {
                        val kindSet = node.kindSet
                        if ((kindSet and 0x1400) != 0) {
                            // The first node other than k_ with bit 0x400 ends the walk, so
                            // holders above it are not notified.
                            if (node !== localNode && (kindSet and 0x400) != 0) {
                                return
                            }
                            // Only nodes with bit 0x1000 are searched for holders. A node with
                            // just 0x400 can only be k_ here, since any other such node returned
                            // above.
                            if ((kindSet and 0x1000) != 0) {
                                var visitor: ModifierNode? = node
                                var s: MutableVector<ModifierNode>? = null
                                while (visitor != null) {
                                    if (visitor is FocusNodeHolder) {
                                        // Each holder receives the state found by searching from
                                        // that holder itself, not k_'s state.
                                        visitor.onFocusEvent(findFocusState(visitor))
                                    } else if ((visitor.kindSet and 0x1000) != 0 && visitor is DelegatingNode) {
                                        // Delegates are expanded as in findFocusState, but they
                                        // are matched on bit 0x1000.
                                        var localDelegate = visitor.delegate
                                        var countLoop = 0
                                        while (localDelegate != null) {
                                            if ((localDelegate.kindSet and 0x1000) != 0) {
                                                countLoop++
                                                if (countLoop == 1) {
                                                    visitor = localDelegate
                                                } else {
                                                    if (s == null) {
                                                        s = MutableVector(arrayOfNulls(16))
                                                    }
                                                    if (visitor != null) {
                                                        s.add(visitor)
                                                        visitor = null
                                                    }
                                                    s.add(localDelegate)
                                                }
                                            }
                                            localDelegate = localDelegate.child
                                        }
                                        if (countLoop == 1) {
                                            continue
                                        }
                                    }
                                    visitor = NodeUtils.pop(s)
                                }
                            }
                        }
                        node = node.parent
                    }
                }
                // The next layout node comes from k(), and the climb resumes from the tail of its
                // v. If v is null, node is cleared and that layout node is passed over. The loop
                // ends once layoutNode is null.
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
        }

        @JvmStatic
        fun getStringResource(resource: Int, composer: Composer): String {
            composer.consume(Q_2.a)
            val context = composer.consume(Q_2.b) as Context
            // Reads the Context from a composition local, so this must be called while composing.
            return context.resources.getString(resource)
        }

        /**
         * packDouble(0.5) puts 1 in the high half and 0.5f's bits, 0x3F000000, in the low half.
         */
        @JvmStatic
        fun packDouble(d: Double): Long {
            // The conversion to Float loses precision beyond about seven significant digits.
            return packFloat(4294967296L, d.toFloat())
        }

        @JvmStatic
        fun packInt(i: Int): Long {
            // packInt(1) puts 1 in the high half and 1.0f's bits, 0x3F800000, in the low half,
            // giving 0x13F800000.
            return packFloat(4294967296L, i.toFloat())
        }

        /**
         * The right shift is arithmetic, but the mask keeps the result in 0 to 31.
         * extractBits(108, 2) shifts 0b1101100 to 0b11011, which is 27.
         */
        @JvmStatic
        fun extractBits(i: Int, i2: Int): Int = (i shr i2) and 0x1f

        @JvmStatic
        fun packFloat(l: Long, f: Float): Long {
            // Masking keeps a negative float's sign bit from filling the high half. l must have a
            // zero low half, or its bits mix with the float bits.
            val intBits = java.lang.Float.floatToIntBits(f).toLong() and 0xffffffffL
            // With l = 1 shl 32 and f = -1f, the bits 0xBF800000 stay in the low half, so the
            // result is 0x1BF800000.
            val packed = l or intBits
            val unitTypes = TextUnitTypes.all
            return packed
        }

        @JvmStatic
        fun getNodeBounds(coordinates: PopupNode): Rect {
            // When there is a parent, the box comes from the parent's localBoundingBoxOf. With no
            // parent, a size of 0x0000006400000032 gives a rect from 0,0 to 100,50.
            val parent = coordinates.parentCoordinates()
            if (parent != null) {
                return parent.localBoundingBoxOf(coordinates, true)
            }
            // With no parent, the bounds start at 0,0, taking the width from the high 32 bits of
            // size and the height from the low 32 bits.
            return Rect(
                0f,
                0f,
                (coordinates.size() shr 32).toInt().toFloat(),
                (coordinates.size() and 4294967295L).toInt().toFloat()
            )
        }

        @JvmStatic
        fun findRootNode(coordinates: PopupNode): PopupNode {
            var current = coordinates
            // First the parentCoordinates links are climbed to the topmost coordinates.
            var parent = current.parentCoordinates()
            while (parent != null) {
                current = parent
                parent = current.parentCoordinates()
            }
            // Coordinates that are not a LayoutCoordinator are returned as they are, with no
            // wrappedBy climb.
            val coordinator = current as? LayoutCoordinator ?: return current
            var rec: LayoutCoordinator = coordinator
            var next = coordinator.wrappedBy
            // Then wrappedBy is followed to the coordinator that has none, and that coordinator is
            // returned.
            while (next != null) {
                rec = next
                next = next.wrappedBy
            }
            return rec
        }
    }

    /**
     * Subclasses supply these view operations. The companion helpers above never call them.
     */
    abstract fun getFilters(filters: Array<InputFilter?>?): Array<InputFilter?>?
    abstract fun isEnabled(): Boolean
    abstract fun findViewById(id: Int): View?
    abstract fun hasView(): Boolean
    abstract fun setAllCaps(allCaps: Boolean)
    abstract fun setEnabled(enabled: Boolean)
    abstract fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod?
}
