package app.media.tracks

/** An audio track of the video itself, or the entry that turns audio off. */
enum class AudioType {
    EMBEDDED_AUDIO,
    NO_AUDIO,
}
