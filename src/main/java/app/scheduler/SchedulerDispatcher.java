/*
 * Sends runnables to the ka.b_2 scheduler held in the scheduler field. v passes 6 and w passes 2
 * as the last argument of ka.b_2.e.
 */
package app.scheduler;

import da.Q_2;

public abstract class SchedulerDispatcher extends Q_2 {

    public ka.b_2 scheduler;

    @Override
    public final void v(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        ka.b_2.e(this.scheduler, runnable, 6);
    }

    @Override
    public final void w(kotlin.coroutines.CoroutineContext coroutineContext, Runnable runnable) {
        ka.b_2.e(this.scheduler, runnable, 2);
    }
}
