package app.datastore

import android.content.Context
import kotlin.jvm.internal.Lambda

/** Maps any Context to an empty list. */
class ContextCallback(arity: Int) : Lambda<List<Any>>(arity),
    Function1<Context, List<Any>> {
    override fun invoke(ctx: Context): List<Any> = emptyList()
    /**
     * Shared instance; arity 1 matches invoke's single Context parameter.
     */
    companion object { @JvmField val instance = ContextCallback(1) }
}
