/*
 * Wraps a plain Runnable as a QueuedTask, keeping its enqueue time and task context. run executes
 * the block and then touches taskContext in a finally, so that step runs even when the block
 * throws.
 */
package app.scheduler;

import K1.m_2;

import da.y_2;

public final class QueuedBlock extends QueuedTask {

    public final Runnable block;

    public QueuedBlock(Runnable runnable, long nanoTime, m_2 taskContext) {
        super(nanoTime, taskContext);
        this.block = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.getClass();
        }
    }

    public final String toString() {
        Runnable runnable = this.block;
        // Example output: Task[Worker@1a2b, 500, ctx] for a Runnable of class Worker with nanoTime
        // 500.
        return "Task[" + runnable.getClass().getSimpleName() + "@" + y_2.k(runnable) + ", " + this.nanoTime + ", " + this.taskContext + "]";
    }
}
