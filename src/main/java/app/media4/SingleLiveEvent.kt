package app.media4

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import pi.logger.LogHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that notifies its observer of once-only events.
 *
 *  - Only a SINGLE observer is supported. If multiple observers are linked a warning is logged.
 *  - setValue() can be used to post an event.
 *  - Dispatches are atomic via a [pending] compare-and-set flag, and will
 *    be dispatched even if setValue(T) is called before an observer is registered.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * True from setValue until one wrapped observer consumes it. With two observers, only the
     * first one notified gets the event.
     */
    val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // This only warns and the second observer is still registered. An earlier observer that is
        // inactive triggers no warning.
        if (hasActiveObservers()) {
            LogHelper.warn(
                TAG,
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // Register a proxy that consumes the pending flag atomically before delivering
        super.observe(
            owner,
            ConsumeOnceObserver(this, observer)
        )
    }

    @MainThread
    override fun setValue(value: T) {
        // The flag is set before dispatch so observers notified during super.setValue see it as
        // true. LiveData's postValue ends in setValue on the main thread, so it passes through
        // here too.
        pending.set(true)
        super.setValue(value)
    }

    companion object {
        private val TAG = LogHelper.toLogTag("SingleLiveEvent")
    }
}
