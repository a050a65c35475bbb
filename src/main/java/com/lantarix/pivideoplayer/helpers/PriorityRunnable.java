/*
 * Wraps a Runnable and dispatches by mode. Modes 2 and 3 hand it to LinkHandler unchanged. Every
 * other mode first lowers the current thread's priority and then runs the task directly. If
 * setting the priority fails, the failure is logged and the task still runs.
 */
package com.lantarix.pivideoplayer.helpers;

import com.smaato.sdk.core.linkhandler.LinkHandler;

import app.threads.NamedThreadFactory;

import pi.logger.LogHelper;
import logger.LogTags;

public final class PriorityRunnable implements Runnable {
    public final int mode;
    public final Runnable runnable;

    public PriorityRunnable(int i, Runnable runnable) {
        this.mode = i;
        this.runnable = runnable;
    }

    /**
     * The factory argument is not kept; mode 4 takes the default branch.
     */
    public PriorityRunnable(NamedThreadFactory namedThreadFactory, Runnable runnable) {
        this.mode = 4;
        this.runnable = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final Runnable runnable = this.runnable;
        switch (this.mode) {
            case 0:
                try {
                    // 10 is Android's background priority. Higher values rank lower, so the 13
                    // used by the other branches runs below it.
                    android.os.Process.setThreadPriority(10);
                } catch (Throwable th) {
                    String tag = LogTags.TAG;
                    LogHelper.logException(new PiException("Exception while setting Nova Log Snapshot thread priority", th));
                }
                runnable.run();
                break;
            case 1:
                try {
                    android.os.Process.setThreadPriority(13);
                } catch (Throwable th2) {
                    String tag = LogTags.TAG;
                    LogHelper.logException(new PiException("Exception while setting Nova Events thread priority", th2));
                }
                runnable.run();
                break;
            case 2:
                LinkHandler.b(runnable);
                break;
            case 3:
                LinkHandler.c(runnable);
                break;
            default:
                try {
                    android.os.Process.setThreadPriority(13);
                } catch (Throwable th3) {
                    String tag = LogTags.TAG;
                    // Here the failure is wrapped in a plain Exception rather than a PiException.
                    LogHelper.logException(new Exception("Exception while setting Nova Events thread priority", th3));
                }
                runnable.run();
                break;
        }
    }
}
