/*
 * Checked exception with a message and an optional cause; PriorityRunnable wraps thread-priority
 * failures in it.
 */
package com.lantarix.pivideoplayer.helpers;

public final class PiException extends Exception {
    public PiException(String message) {
        super(message);
    }

    public PiException(String message, Throwable cause) {
        super(message, cause);
    }
}
