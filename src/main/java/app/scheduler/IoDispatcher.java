/*
 * Provides the Dispatchers.IO executor. Every dispatch, including Executor.execute, is forwarded
 * to one shared dispatcher built once, in the static block, from DefaultScheduler with a
 * parallelism limit.
 */
package app.scheduler;

import da.Q_2;
import da.t_2;

import ia.u_2;

import java.util.concurrent.Executor;

public final class IoDispatcher extends Q_2 implements Executor {

    public static final IoDispatcher instance;
    public static final t_2 dispatcher;

    static {
        IoDispatcher ioDispatcher = new IoDispatcher();
        instance = ioDispatcher;
        DefaultScheduler defaultScheduler = DefaultScheduler.instance;
        // The larger of 64 and u_2.a is passed to ia.a_2.k as the default, along with the property
        // key and 12. For example, u_2.a of 8 gives 64, and 96 gives 96.
        int parallelism = u_2.a;
        dispatcher = defaultScheduler.withParallelismLimit(ia.a_2.k(64 >= parallelism ? 64 : parallelism, 12, "kotlinx.coroutines.io.parallelism"));
    }

    @Override
    public final void close() {
        // The dispatcher is process-wide, so closing it is refused outright.
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Plain Executor use has no coroutine context, so J9.j.a is supplied in its place.
        v(J9.j.a, runnable);
    }

    public final String toString() {
        return "Dispatchers.IO";
    }

    @Override
    public final void v(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        dispatcher.v(coroutineContext, runnable);
    }

    @Override
    public final void w(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        dispatcher.w(coroutineContext, runnable);
    }
}
