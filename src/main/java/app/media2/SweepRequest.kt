package app.media2

import app.library.CancelFlag
import app.model.MediaItem

/**
 * One availability sweep's input: the videos to probe, the sequence number stamped on every
 * result, the id to resume after, the time budget, the paths to skip and the cancel flag.
 */
class SweepRequest {
    var items: List<MediaItem> = emptyList()
    var token: Long = 0L
    var targetCount: Int? = null
    var timeoutMillis: Long = 0L
    var skipPaths: Set<String> = emptySet()
    var cancelFlag: CancelFlag = CancelFlag()
}
