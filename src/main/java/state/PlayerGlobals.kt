package state

import androidx.media3.common.C

/**
 * Player state shared by the player screen, its view and its handlers for the life of the process.
 */
object PlayerGlobals {
    /** Set once a queue has been handed to the player and prepared. */
    @JvmField var isPrepared = false

    /** The player's playWhenReady, captured when the screen pauses and restored when it resumes. */
    @JvmField var playWhenReady = false

    /** Set while the user has paused playback; dialogs and popups then leave it paused. */
    @JvmField var pausedByUser = false

    /** Whether the external subtitle file of the current video is loaded and selected. */
    @JvmField var externalSubtitleSelected = false

    /** Player track types by the index the track dialogs use: 0 video, 1 audio, 2 text. */
    @JvmField val trackTypes = intArrayOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT)

    /** The resize mode the resize button cycles through: 0 fit, 1 fill, 2 zoom. */
    @JvmField var resizeMode = 0

    /** Set once the user has turned the screen by hand; the video's size no longer turns it. */
    @JvmField var manualOrientation = false

    /** "portrait" or "landscape", as last requested for the player screen. */
    @JvmField var orientation = "portrait"
}
