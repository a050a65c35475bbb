package app.compose.lambda

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImpl

/**
 * Invoked either with no extra argument or with one extra argument. The block is cast to the
 * matching function type on each call, so it must take the same arity as the call.
 */
class ComposableLambda(
    val key: Int,
    val tracked: Boolean,
    var block: Any?
) : Function2<Composer, Int, Any?>, Function3<Any?, Composer, Int, Any?> {
    var lastScope: RecomposeScopeImpl? = null

    /**
     * The other scopes this lambda has been called from, so they can be invalidated when the block
     * changes.
     */
    var scopes: ArrayList<RecomposeScopeImpl>? = null

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(c: Composer, changed: Int): Any? {
        c.startRestartGroup(key)
        recordScope(c)
        // The changed bits are ORed with this lambda's own bits for slot 0, which is 4 when the
        // instance changed and 2 when it did not.
        val dirty = changed or if (c.changed(this)) differentBits(0) else sameBits(0)
        val result = (block as (Composer, Int) -> Any?)(c, dirty)
        // On restart, this same lambda is re-invoked with the new changed value.
        c.endRestartGroup()?.updateScope(this as (Composer, Int) -> Unit)
        return result
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, c: Composer, changed: Int): Any? {
        c.startRestartGroup(key)

        /**
         * Whenever we are called as a composable we want to know which scope we were called
         * from so we can cause those scopes to recompose if this lambda instance changes.
         */
        recordScope(c)
        val dirty = (if (c.changed(this)) differentBits(1) else sameBits(1)) or changed
        val result = (block as (Any?, Composer, Int) -> Any?)(p1, c, dirty)
        // The restart captures p1 and the caller's original changed value, not dirty.
        c.endRestartGroup()?.updateScope { composer, _ -> this(p1, composer, changed) }
        return result
    }

    fun recordScope(c: Composer) {
        if (tracked) {
            val scope = c.currentRecomposeScope
            if (scope != null) {
                // mark the scope as used
                scope.flags = scope.flags or 1
                // If lastScope is free for reuse, it takes the scope and the list is left alone.
                if (canReuse(lastScope, scope)) {
                    lastScope = scope
                    return
                }
                val lastScopes = scopes
                if (lastScopes == null) {
                    ArrayList<RecomposeScopeImpl>().also { scopes = it }.add(scope)
                    return
                }
                // a recorded scope that can be reused is replaced by the current one
                for (i in lastScopes.indices) {
                    if (canReuse(lastScopes[i], scope)) {
                        lastScopes[i] = scope
                        return
                    }
                }
                lastScopes.add(scope)
            }
        }
    }
}
