package com.lantarix.pivideoplayer.helpers;

import java.util.concurrent.ExecutorService;

import pi.logger.AppExecutors;
import pi.logger.LogHelper;

/**
 * Holds only the log tag; abstract so it is never instantiated.
 */
public abstract class ExceptionLogger {
    public static final String TAG;

    static {
        // Reading the executor initialises AppExecutors before the tag is built.
        ExecutorService executorService = AppExecutors.EXECUTOR;
        TAG = LogHelper.toLogTag("ExceptionLogger");
    }
}
