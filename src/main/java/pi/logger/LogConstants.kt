package pi.logger

object LogConstants {
    /** Tag for lines that belong to no particular class. */
    @JvmField
    val defaultTag: String = LogHelper.toLogTag("PiVideoPlayer")
}
