/*
 * Each factory instance, through b, looks up one executor from holder and wraps it in S_2. Which
 * executor it fetches depends on kind. The companion keeps one shared instance per kind, and a
 * kind outside 0 to 2 falls through to the d6.d_2 lookup.
 */
package app.executors

import da.S_2
import app.bridge.n_2
import java.util.concurrent.Executor

class ExecutorComponentFactory(val kind: Int) : e6.c_2 {

    /**
     * The lookup key pairs a class with Executor::class. If holder.l returns a value that is not
     * an Executor, the cast throws ClassCastException.
     */
    override fun b(holder: E4.d_2): Any = when (kind) {
        0 -> S_2(
            (holder.l(n_2(d6.a_2::class.java, Executor::class.java)) as java.util.concurrent.Executor)
        )
        1 -> S_2(
            (holder.l(n_2(d6.c_2::class.java, Executor::class.java)) as java.util.concurrent.Executor)
        )
        2 -> S_2(
            (holder.l(n_2(d6.b_2::class.java, Executor::class.java)) as java.util.concurrent.Executor)
        )
        else -> S_2(
            (holder.l(n_2(d6.d_2::class.java, Executor::class.java)) as java.util.concurrent.Executor)
        )
    }

    companion object {
        @JvmField
        val BLOCKING_FACTORY = ExecutorComponentFactory(0)

        @JvmField
        val LIGHTWEIGHT_FACTORY = ExecutorComponentFactory(1)

        @JvmField
        val BACKGROUND_FACTORY = ExecutorComponentFactory(2)

        /**
         * Kind 3 has no branch of its own; it is served by the else branch.
         */
        @JvmField
        val UI_FACTORY = ExecutorComponentFactory(3)
    }
}
