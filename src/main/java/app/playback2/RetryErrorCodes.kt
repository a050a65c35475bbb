package app.playback2

import androidx.media3.common.PlaybackException

/** Player errors that damaged data can cause, once damage has been seen in the item. */
object RetryErrorCodes {
    @JvmField val codes: Set<Int> = setOf(
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
        PlaybackException.ERROR_CODE_DECODING_FAILED,
        PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED,
        PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE,
    )
}
