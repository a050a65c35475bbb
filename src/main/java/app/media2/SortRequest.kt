package app.media2

import app.model.MediaItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The sort requests of one list. Each request takes the next [counter] value and cancels the
 * running [job]; a sorted result reaches [callback] only while its number is still the latest.
 * The sort runs on [dispatcher], launched in [scope].
 */
class SortRequest(
    val scope: CoroutineScope,
    val dispatcher: CoroutineDispatcher,
    val callback: (List<MediaItem>) -> Unit,
) {
    var counter: Long = 0L
    var job: Job? = null
}
