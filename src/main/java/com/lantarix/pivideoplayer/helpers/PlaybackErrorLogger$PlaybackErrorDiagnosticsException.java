/*
 * Checked exception visible only in this package; it passes its message and cause upward
 * unchanged.
 */
package com.lantarix.pivideoplayer.helpers;

final class PlaybackErrorLogger$PlaybackErrorDiagnosticsException extends Exception {

    public PlaybackErrorLogger$PlaybackErrorDiagnosticsException(String message, Throwable cause) {
        super(message, cause);
    }
}
