package app.video.data

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Presents a function as an [Observer] so it can be registered on a LiveData. Equality and hash
 * code are those of the wrapped function.
 */
class CallbackObserverAdapter(
    private val wrapped: (Any?) -> Unit,
    private val kind: Int,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(obj: Any?) {
        wrapped(obj)
    }

    override fun getFunctionDelegate(): Function<*> = wrapped

    /**
     * Two adapters that wrap the same function compare equal; kind takes no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
            wrapped == other.getFunctionDelegate()
    }

    /**
     * Hashes the same value that equality compares, so equal adapters hash alike.
     */
    override fun hashCode(): Int = wrapped.hashCode()
}
