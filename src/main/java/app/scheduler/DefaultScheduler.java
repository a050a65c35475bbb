/*
 * Dispatches runnables to the shared scheduler held by ka.d_2.d, with ka.j.h as the task context.
 * v and w differ only in the final boolean passed, false versus true.
 */
package app.scheduler;

import da.t_2;

public final class DefaultScheduler extends t_2 {

    public static final DefaultScheduler instance = new DefaultScheduler();

    @Override
    public final void v(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        ka.d_2.d.scheduler.b(runnable, ka.j.h, false);
    }

    @Override
    public final void w(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        ka.d_2.d.scheduler.b(runnable, ka.j.h, true);
    }

    /**
     * A parallelism at or above ka.j.d returns this unchanged. A lower value is wrapped in ia.h_2
     * around this scheduler.
     */
    public final t_2 withParallelismLimit(int parallelism) {
        ia.a_2.a(parallelism);
        if (parallelism >= ka.j.d) {
            return this;
        }
        ia.a_2.a(parallelism);
        return new ia.h_2(this, parallelism);
    }
}
