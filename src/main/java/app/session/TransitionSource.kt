package app.session

/** Why the current item started playing, for the playback analytics. */
object TransitionSource {
    /** How the item now playing was reached ("tapped", "external", "auto_advance", "skipped_to", "resume"). */
    @JvmField var lastSource: String? = null

    /** The uri [lastSource] belongs to. */
    @JvmField var lastUri: String? = null

    /** Set by the screen that hands the player a new queue, taken by the queue's first item. */
    @JvmField var pendingSource: String? = null

    /** Set before the player moves on by itself (after an error), so the move is not taken for a user skip. */
    @JvmField var autoSkip = false
}
