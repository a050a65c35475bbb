/*
 * Package-private checked exception; its single constructor forwards a message and a cause to
 * Exception.
 */
package com.lantarix.pivideoplayer.helpers;

final class PlaybackErrorLogger$StaleMediaReferenceException extends Exception {

    public PlaybackErrorLogger$StaleMediaReferenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
