package newvideo

object ReceiverConstants {
    /** Snooze of the new-video notification after the user swipes it away. */
    const val MILLI_SECONDS_IN_24HRS: Long = 24L * 60 * 60 * 1000
}
