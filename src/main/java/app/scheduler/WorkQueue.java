/*
 * Implements a bounded ring of 128 slots of QueuedTask, indexed by producerIndex and
 * consumerIndex. offerTask adds at the producer end, and pollTask claims from the consumer end
 * with a CAS. pollIfBlocking removes one specific slot out of order. blockingTasksInBuffer counts
 * queued tasks whose taskContext.a is 1 and is adjusted on every insert and removal.
 */
package app.scheduler;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WorkQueue {

    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(WorkQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "consumerIndex");
    public static final AtomicIntegerFieldUpdater blockingTasksUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");
    private volatile int blockingTasksInBuffer;
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);
    private volatile int consumerIndex;
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;

    /**
     * Returns null when the task was stored, or the same task back when the ring is full. It reads
     * and then increments producerIndex without a CAS, so only one thread may call it.
     */
    public final QueuedTask offerTask(QueuedTask queuedTask) {
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = producerIndexUpdater;
        // Full at 127 pending rather than 128, so one slot stays free. For example, producer 200
        // and consumer 73 differ by 127, so the task is refused.
        if (atomicIntegerFieldUpdater.get(this) - consumerIndexUpdater.get(this) == 127) {
            return queuedTask;
        }
        if (queuedTask.taskContext.a == 1) {
            blockingTasksUpdater.incrementAndGet(this);
        }
        // The mask maps the index onto the ring, so 200 & 127 = 72.
        int slot = 127 & atomicIntegerFieldUpdater.get(this);
        // A consumer may have claimed this index but not yet cleared the slot, so the producer
        // spins until the slot is empty.
        while (this.buffer.get(slot) != null) {
            Thread.yield();
        }
        // The task is stored before producerIndex advances, so a consumer that sees the new index
        // finds the slot filled.
        this.buffer.lazySet(slot, queuedTask);
        atomicIntegerFieldUpdater.incrementAndGet(this);
        return null;
    }

    /**
     * Returns null only when the indices are equal, meaning the ring is empty. Consumers race on
     * consumerIndex with a CAS, so each index is claimed by one thread.
     */
    public final QueuedTask pollTask() {
        while (true) {
            AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = consumerIndexUpdater;
            int consumer = atomicIntegerFieldUpdater.get(this);
            if (consumer - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            int slot = consumer & 127;
            if (atomicIntegerFieldUpdater.compareAndSet(this, consumer, consumer + 1)) {
                QueuedTask queuedTask = (QueuedTask) this.buffer.getAndSet(slot, null);
                // A null here means pollIfBlocking already took this slot. The index is used up
                // anyway, so the loop moves on to the next one.
                if (queuedTask != null) {
                    if (queuedTask.taskContext.a == 1) {
                        blockingTasksUpdater.decrementAndGet(this);
                    }
                    return queuedTask;
                }
            }
        }
    }

    /**
     * Removes the task at index only if its kind matches blocking. consumerIndex is left
     * untouched, so the emptied slot is later skipped by pollTask.
     */
    public final QueuedTask pollIfBlocking(int index, boolean blocking) {
        int slot = index & 127;
        AtomicReferenceArray atomicReferenceArray = this.buffer;
        QueuedTask queuedTask = (QueuedTask) atomicReferenceArray.get(slot);
        if (queuedTask == null || (queuedTask.taskContext.a == 1) != blocking) {
            return null;
        }
        do {
            // The loop retries while the slot still holds the same task. Once another thread takes
            // or replaces it, the method returns null.
            if (atomicReferenceArray.compareAndSet(slot, queuedTask, null)) {
                if (blocking) {
                    blockingTasksUpdater.decrementAndGet(this);
                }
                return queuedTask;
            }
        } while (atomicReferenceArray.get(slot) == queuedTask);
        return null;
    }
}
