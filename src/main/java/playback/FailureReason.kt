package playback

import android.net.Uri
import androidx.media3.common.PlaybackException
import java.io.EOFException
import java.io.File

/** Why a video could not be played, as the error dialog and the error analytics name it. */
enum class FailureReason {
    EMPTY,
    MISSING,
    PERMISSION,
    MALFORMED,
    UNRECOGNIZED,
    INCOMPLETE,
    NONE,
    UNSUPPORTED_CODEC;

    companion object {
        /**
         * The reason for [error] on the video at [path] (a file path or uri string): a local file
         * that is gone, empty or unreadable says so itself; otherwise the player's error code tells.
         */
        @JvmStatic
        fun of(error: PlaybackException, path: String?): FailureReason {
            val file = when {
                path == null -> null
                path.startsWith("/") -> File(path)
                Uri.parse(path).scheme == "file" -> Uri.parse(path).path?.let { File(it) }
                else -> null
            }
            if (file != null) {
                if (!file.exists()) return MISSING
                if (file.length() == 0L) return EMPTY
                if (!file.canRead()) return PERMISSION
            }
            var cause: Throwable? = error.cause
            while (cause != null) {
                if (cause is EOFException) return INCOMPLETE
                cause = cause.cause
            }
            return when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> MISSING
                PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> PERMISSION
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> MALFORMED
                PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> UNRECOGNIZED
                PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> INCOMPLETE
                else -> NONE
            }
        }
    }
}
