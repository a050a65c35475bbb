package com.lantarix.pivideoplayer.helpers;

import android.util.Log;

import java.util.concurrent.ExecutorService;

import pi.logger.LogFileManager;
import pi.logger.LogHelper;

/**
 * Holds only the log tag; abstract so it is never instantiated.
 */
public abstract class ExceptionLogger {
    public static final String TAG;

    static {
        // Reading the executor initialises AppExecutors before the tag is built.
        ExecutorService executorService = AppExecutors.executor;
        TAG = LogHelper.toLogTag("ExceptionLogger");
    }

    /**
     * Logs the throwable, saves a log snapshot in the background and, while the privacy
     * preference allows it, records it with the crash reporter.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException() ::", throwable);
        AppExecutors.executor.execute(ExceptionLogger::flush);
        // Crash reports are only sent while the privacy preference allows it.
        if (android.support.v4.media.session.PrefsHolder.store.getPreferences().getBoolean("privacy_pref", true)) {
            LogHelper.recordException(throwable);
        }
    }

    public static void recordException(Throwable throwable) {
        logException(throwable);
    }

    public static void report(Throwable throwable) {
        logException(throwable);
    }

    public static void reportNonFatal(Throwable throwable) {
        logException(throwable);
    }

    public static void logNonFatal(Throwable throwable) {
        logException(throwable);
    }

    /** Writes the current logcat buffer to today's log file. */
    public static void flush() {
        LogFileManager.INSTANCE.writeLogSnapshot(AppExecutors.appContext, false);
    }
}
