package app.media4

import androidx.lifecycle.Observer

/**
 * Observer that atomically consumes a pending [SingleLiveEvent]
 * dispatch before forwarding to the user's observer.
 */
class ConsumeOnceObserver<T>(
    private val liveEvent: SingleLiveEvent<T>,
    private val observer: Observer<in T>
) : Observer<T> {

    /**
     * When pending is already false, for example on a replay after re-subscribing, the value is
     * dropped.
     */
    override fun onChanged(t: T) {
        // Atomically consume the dispatch before handing to the consumer
        // so a re-entrant `setValue` during the callback is not swallowed.
        if (liveEvent.pending.compareAndSet(true, false)) {
            observer.onChanged(t)
        }
    }
}
