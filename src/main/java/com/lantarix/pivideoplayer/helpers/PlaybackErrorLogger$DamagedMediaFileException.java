/*
 * Package-private checked exception that carries a message and a cause and adds no fields.
 */
package com.lantarix.pivideoplayer.helpers;

final class PlaybackErrorLogger$DamagedMediaFileException extends Exception {

    public PlaybackErrorLogger$DamagedMediaFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
