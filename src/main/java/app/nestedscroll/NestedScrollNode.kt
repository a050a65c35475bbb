/*
 * Adds a NestedScrollConnection to a chain of nested-scroll nodes, where each node finds its
 * parent through the modifier local ModifierLocalNestedScroll. For pre-scroll and pre-fling, the
 * parent is offered the delta first and the delegate gets what is left. For post-scroll and
 * post-fling, the delegate goes first and the parent gets the remainder. Every method returns the
 * sum of both parts. onAttach registers the node and its coroutine scope with the shared
 * NestedScrollScopeHolder, and nestedScope walks up to the topmost attached node.
 */
package app.nestedscroll

import coroutines.CoroutineScope
import geometry.Offset
import localmap.ModifierLocalMap
import modifier.ModifierNode
import modifierlocal.ModifierLocalConsumer
import modifierlocal.ModifierLocalKey
import modifierlocal.ModifierLocalState
import nodelocal.ModifierLocals
import scrolling.NestedScrollConnection
import scrollscope.NestedScrollScopeHolder
import unit.Velocity

class NestedScrollNode(
    val delegate: NestedScrollConnection,
    val scopeHolder: NestedScrollScopeHolder,
) : ModifierNode(), ModifierLocalConsumer, NestedScrollParent {
    /**
     * Publishes this node as the ModifierLocalNestedScroll value, so descendant nodes resolve it
     * as their parent.
     */
    val ownerState = ModifierLocalState(ModifierLocalNestedScroll).also { it.holder.value = this }

    override fun provide(key: ModifierLocalKey): Any? = ModifierLocals[this, key]

    override val providedValues: ModifierLocalMap
        get() = ownerState

    override fun onPostScroll(
        source: Int,
        consumed: Offset,
        available: Offset,
    ): Offset {
        // Example: with available (0, 10), if the delegate takes (0, 4), the parent sees consumed
        // plus (0, 4) and available (0, 6), and the result is (0, 4) plus what the parent takes.
        val delegateConsumed = delegate.onPostScroll(source, consumed, available)
        val parentConsumed = parentNode()?.onPostScroll(
            source,
            consumed + delegateConsumed,
            available - delegateConsumed
        ) ?: Offset.Zero
        return delegateConsumed + parentConsumed
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        // With no attached parent the parent's part is Zero, so the delegate receives the whole
        // velocity.
        val parentConsumed = parentNode()?.onPreFling(available) ?: Velocity.Zero
        val delegateConsumed = delegate.onPreFling(available - parentConsumed)
        return parentConsumed + delegateConsumed
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        val delegateConsumed = delegate.onPostFling(consumed, available)
        val parentConsumed = parentNode()?.onPostFling(
            consumed + delegateConsumed,
            available - delegateConsumed
        ) ?: Velocity.Zero
        return delegateConsumed + parentConsumed
    }

    override fun onPreScroll(
        source: Int,
        available: Offset,
    ): Offset {
        // Example: with available (0, 10), if the parent takes (0, 3), the delegate is offered (0,
        // 7) and the result is (0, 3) plus the delegate's share.
        val parentConsumed = parentNode()?.onPreScroll(source, available) ?: Offset.Zero
        val delegateConsumed = delegate.onPreScroll(source, available - parentConsumed)
        return parentConsumed + delegateConsumed
    }


    override fun onAttach() {
        scopeHolder.dispatcher = this
        // The lambda resolves the scope when it is called, not at attach time, so it follows the
        // parent chain as it stands at that moment.
        scopeHolder.dispatcherProvider = { nestedScope() }
        scopeHolder.nodeScope = coroutineScope
    }

    override fun onDetach() {
        // clean up references if we are the currently attached modifier
        if (scopeHolder.dispatcher as NestedScrollNode? === this) {
            scopeHolder.dispatcher = null
        }
    }


    /**
     * Recurses to the topmost attached ancestor and returns that ancestor holder's nodeScope. If
     * that scope is null, checkNotNull throws IllegalStateException with the message below.
     */
    fun nestedScope(): CoroutineScope {
        val parent = if (isAttached) ModifierLocals[this, ModifierLocalNestedScroll] as NestedScrollNode? else null
        if (parent != null) return parent.nestedScope()

        return checkNotNull(scopeHolder.nodeScope as CoroutineScope?) {
            "in order to access nested coroutine scope you need to attach dispatcher to the " +
                    "`Modifier.nestedScroll` first."
        }
    }

    /**
     * Returns null while detached, which ends the chain, so every dispatch method above then adds
     * Zero for the parent.
     */
    fun parentNode(): NestedScrollParent? =
        if (isAttached) ModifierLocals[this, ModifierLocalNestedScroll] as NestedScrollParent? else null
}
