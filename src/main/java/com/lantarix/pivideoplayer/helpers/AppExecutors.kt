/*
 * Holds process-wide executors and the application context: an unbounded cached pool, two
 * single-thread executors that run tasks one at a time in submission order, and an executor that
 * posts tasks to the main looper.
 */
package com.lantarix.pivideoplayer.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors {

    /**
     * Must be assigned before anything reads it, directly or through either getAppContext; reading
     * it unset throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    @JvmName("appContextValue")
    fun getAppContext(): Context = appContext

    val cachedExecutor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * The same pool instance as cachedExecutor, exposed as a plain static field for Java callers.
     */
    @JvmField
    val executor: ExecutorService = cachedExecutor

    val sequentialExecutor = Executors.newSingleThreadExecutor {
        Thread(it, "SequentialThread").apply {
            priority = Thread.NORM_PRIORITY
            isDaemon = true
        }
    }

    val backgroundExecutor = Executors.newSingleThreadExecutor { task ->
        Thread(task, "AppBackgroundExecutor")
    }

    val background: ExecutorService
        get() = backgroundExecutor

    /** Runs tasks on the main thread. */
    val mainLooperExecutor: Executor = Handler(Looper.getMainLooper()).let { handler ->
        Executor { handler.post(it) }
    }

    /** Runs [function] on the cached pool when called from the main thread, otherwise runs it directly. */
    fun runOnMainThread(function: () -> Any?) {
        // myLooper() is null on threads without a looper; null never equals the main looper, so
        // such callers run function inline.
        Looper.myLooper().let {
            if (it == Looper.getMainLooper()) {
                cachedExecutor.execute {
                    function.invoke()
                }
            } else {
                function.invoke()
            }
        }
    }
}

fun getAppContext(): Context = AppExecutors.appContext
