package app.media.tracks

/** A subtitle track of the video itself, a subtitle file beside it, or the entry that turns subtitles off. */
enum class SubtitleType {
    EMBEDDED_SUBTITLE,
    EXTERNAL_SUBTITLE,
    NO_SUBTITLE,
}
