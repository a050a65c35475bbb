/*
 * Base for scheduled work: a Runnable carrying a mutable nanoTime stamp and task context.
 */
package app.scheduler;

import K1.m_2;

public abstract class QueuedTask implements Runnable {

    public long nanoTime;
    public m_2 taskContext;

    public QueuedTask(long nanoTime, m_2 taskContext) {
        this.nanoTime = nanoTime;
        this.taskContext = taskContext;
    }
}
