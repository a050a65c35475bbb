package app.executor

import common.SerialTask
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import app.callbacks.MultiTaskRunner

/**
 * Runs submitted commands one at a time on the delegate. The constructor picks the mode. queue and
 * active are read and written under lock, except in mode 0 of scheduleNext.
 */
class SerialExecutor : Executor {
    val delegate: Executor
    val lock = Any()
    val queue = ArrayDeque<Runnable>()

    // Task currently handed to the delegate, or null when nothing is running
    var active: Runnable? = null

    // Selects the queueing behaviour; set by the constructor that was used
    val mode: Int

    // Mode 1
    constructor(executor: Executor) {
        this.delegate = executor
        this.mode = 1
    }

    // Mode 2
    constructor(loadState: LoadState) {
        // The constructor stores loadState as the delegate, so LoadState must be an Executor.
        this.delegate = loadState
        this.mode = 2
    }

    // Mode 0
    constructor(executorService: ExecutorService) {
        this.delegate = executorService
        this.mode = 0
    }

    override fun execute(command: Runnable) {
        when (mode) {
            0 -> enqueueSerial(command)
            1 -> enqueueAndRun(command)
            2 -> synchronized(lock) {
                // A command starts at once only when nothing is active. Otherwise it stays queued
                // until scheduleNext runs again.
                queue.add(MultiTaskRunner(this, 21, command))
                if (active == null) {
                    scheduleNext()
                }
            }
        }
    }

    // --- Internal Execution Logic --- //

    // Mode 0: wraps the command, queues it and starts it if nothing is active
    private fun enqueueSerial(command: Runnable) {
        synchronized(lock) {
            queue.add(SerialTask(this, 3, command))
            if (active == null) {
                scheduleNext()
            }
        }
    }

    // Mode 1: wraps the command, queues it and starts it if nothing is active
    private fun enqueueAndRun(command: Runnable) {
        synchronized(lock) {
            queue.offer(MultiTaskRunner(command, 19, this))
            if (active == null) {
                scheduleNext()
            }
        }
    }

    // Mode 1: Pulls the next task and sends it to the delegate
    private fun runNext() {
        synchronized(lock) {
            val nextTask = queue.poll()
            // On an empty queue poll returns null, which clears active so the next execute starts
            // its command immediately.
            active = nextTask
            if (nextTask != null) {
                // active is set before the hand-off, so a concurrent execute sees a running task
                // and only queues.
                delegate.execute(nextTask)
            }
        }
    }

    // Returns true if there are items pending in the queue
    fun hasPending(): Boolean {
        synchronized(lock) {
            return queue.isNotEmpty()
        }
    }

    // Hands the next queued task to the delegate. Mode 0 does this without taking the lock.
    fun scheduleNext() {
        when (mode) {
            0 -> {
                // In mode 0 this is reached from enqueueSerial, which already holds lock.
                val nextTask = queue.poll()
                active = nextTask
                if (nextTask != null) {
                    delegate.execute(nextTask)
                }
            }
            1 -> {
                runNext()
            }
            else -> {
                synchronized(lock) {
                    val nextTask = queue.poll()
                    active = nextTask
                    if (nextTask != null) {
                        delegate.execute(nextTask)
                    }
                }
            }
        }
    }
}
