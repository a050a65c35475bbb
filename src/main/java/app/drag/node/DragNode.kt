/*
 * Routes drag-and-drop events through a tree of modifier nodes. startDrag and endDrag broadcast to
 * all descendants via NodeUtils.traverseDescendants, while the moves in between keep one
 * descendant DragNode as delegate. That delegate is the one under the pointer, and enter, exit,
 * move, drop and end are forwarded to it. Since each delegate may hold its own delegate, the
 * events pass down a chain. A new delegate is looked for, through findDragTarget's depth-first
 * walk, only once the pointer leaves the current one. endDrag, dragExited and onReset clear the
 * delegate so the next drag starts fresh.
 */
package app.drag.node

import actions.TraversalAction
import android.view.DragEvent
import callbacks.ActionWrapper
import collection.MutableVector
import events.DragAndDropEvent
import geometry.NodeBounds
import kotlin.jvm.internal.Ref
import modifier.ModifierNode
import nodes.DelegatingNode
import nodes.NodeUtils
import nodes.TraversableNode
import nodes.TraversalResult

/**
 * This bit is tested against kindSet and aggregateChildKindSet to find nodes that take part in
 * traversal.
 */
private const val TRAVERSAL_MASK = 0b1000000000000000000

class DragNode :
    ModifierNode(),
    TraversableNode {
    @JvmField
    var delegate: DragNode? = null

    /**
     * findDragTarget invokes its action only on nodes whose key equals this one.
     */
    override val traversalKey: Any
        get() = AppConfig

    fun startDrag(event: DragAndDropEvent): Boolean {
        // A detached node accepts no drag.
        if (!isAttached) {
            return false
        }
        // the traversal action stores its result in the flag
        val accepted = Ref.BooleanRef()
        NodeUtils.traverseDescendants(this, TraversalAction(accepted, event, this, 3))
        return accepted.element
    }

    fun dispatchDrop(event: DragAndDropEvent): Boolean {
        // With no delegate under the pointer, the drop is not handled.
        return delegate?.dispatchDrop(event) ?: return false
    }

    fun endDrag(event: DragAndDropEvent) {
        if (!node.isAttached) {
            return
        }

        NodeUtils.traverseDescendants(this, ActionWrapper(event, 9))

        // The delegate is cleared only after every descendant has been told.
        delegate = null
    }

    fun dragEntered(event: DragAndDropEvent) {
        delegate?.dragEntered(event)
    }

    fun dragExited(event: DragAndDropEvent) {
        // The exit is forwarded before clearing, so the whole chain below also exits.
        delegate?.dragExited(event)
        delegate = null
    }

    fun dispatchDragMove(event: DragAndDropEvent) {
        // When the delegate changes from A to B, A exits, then B enters and gets the move. If it
        // stays A, A just gets the move.
        val oldDelegate = delegate
        val newDelegate =
            when {
                // The subtree is searched again only after the pointer leaves the current
                // delegate's bounds.
                oldDelegate != null && isPositionInside(oldDelegate, event) -> {
                    // keep the current delegate while the drag position is inside it
                    oldDelegate
                }

                node.isAttached -> {
                    // find a new delegate
                    findDragTarget(event)
                }

                else -> {
                    null
                }
            }

        when {
            // After entering, the new delegate also gets the move so it can pick its own delegate.
            newDelegate != null && oldDelegate == null -> {
                newDelegate.dragEntered(event)
                newDelegate.dispatchDragMove(event)
            }

            newDelegate == null && oldDelegate != null -> {
                oldDelegate.dragExited(event)
            }

            newDelegate != oldDelegate -> {
                oldDelegate?.dragExited(event)
                newDelegate?.run {
                    dragEntered(event)
                    dispatchDragMove(event)
                }
            }

            newDelegate != null -> {
                newDelegate.dispatchDragMove(event)
            }
        }

        // The delegate is stored only after the old and new ones are notified.
        delegate = newDelegate
    }

    fun dispatchDragEnd(event: DragAndDropEvent) {
        delegate?.dispatchDragEnd(event)
    }

    private fun isPositionInside(
        modifier: DragNode,
        event: DragAndDropEvent,
    ): Boolean {
        val dragEvent = event.dragEvent as DragEvent
        // The event's x and y are checked against the candidate node's bounds with
        // NodeBounds.contains.
        return NodeBounds.contains(modifier, com.bumptech.glide.d_2.b(dragEvent.x, dragEvent.y))
    }

    override fun onReset() {
        delegate = null
    }

    // Depth-first walk over the descendants that carry the traversable kind.
    private fun findDragTarget(event: DragAndDropEvent): DragNode? {
        val root = node
        val target = Ref.ObjectRef<DragNode?>()
        val key = AppConfig
        // The action writes any node it picks into target.element.
        val action = TraversalAction(target, this, event, 4)
        if (!root.isAttached) {
            throw IllegalStateException("visitSubtreeIf called on an unattached node")
        }
        // An explicit stack replaces recursion, starting with room for 16 entries.
        val stack = MutableVector(arrayOfNulls<ModifierNode>(16))
        val firstChild = root.child
        // If the root has no chained child, its children are pushed instead.
        if (firstChild == null) {
            NodeUtils.addChildren(stack, root)
        } else {
            stack.add(firstChild)
        }
        outer@ while (stack.isNotEmpty()) {
            val current = stack.removeAt(stack.size - 1)
            // The chain is scanned only when some node below has the traversal bit. Children are
            // pushed at the end either way.
            if ((current.aggregateChildKindSet and TRAVERSAL_MASK) != 0) {
                var chained: ModifierNode? = current
                while (chained != null) {
                    if ((chained.kindSet and TRAVERSAL_MASK) != 0) {
                        var candidate: ModifierNode? = chained
                        var branches: MutableVector<ModifierNode>? = null
                        candidates@ while (candidate != null) {
                            // CancelTraversal stops the whole search.
                            // SkipSubtreeAndContinueTraversal jumps past the push of this node's
                            // children.
                            if (candidate is DragNode) {
                                val result =
                                    if (key == candidate.traversalKey) {
                                        action.invoke(candidate) as TraversalResult
                                    } else {
                                        TraversalResult.ContinueTraversal
                                    }
                                if (result == TraversalResult.CancelTraversal) {
                                    break@outer
                                }
                                if (result == TraversalResult.SkipSubtreeAndContinueTraversal) {
                                    continue@outer
                                }
                            } else if ((candidate.kindSet and TRAVERSAL_MASK) != 0 && candidate is DelegatingNode) {
                                var delegated = candidate.delegate
                                var count = 0
                                while (delegated != null) {
                                    if ((delegated.kindSet and TRAVERSAL_MASK) != 0) {
                                        if (++count == 1) {
                                            candidate = delegated
                                        } else {
                                            if (branches == null) {
                                                branches = MutableVector(arrayOfNulls<ModifierNode>(16))
                                            }
                                            if (candidate != null) {
                                                branches.add(candidate)
                                                candidate = null
                                            }
                                            branches.add(delegated)
                                        }
                                    }
                                    delegated = delegated.child
                                }
                                if (count == 1) {
                                    continue@candidates
                                }
                            }
                            // Takes the next pending branch, if any, for the inner loop.
                            candidate = NodeUtils.popOrNull(branches)
                        }
                    }
                    chained = chained.child
                }
            }
            NodeUtils.addChildren(stack, current)
        }
        // This is null when the action never chose a node.
        return target.element
    }
}
