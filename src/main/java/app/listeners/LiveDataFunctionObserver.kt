/*
 * Adapts a lambda into a LiveData Observer, forwarding each value to it under the type chosen by
 * kind. Kinds 0 and 1 use ActionWrapper, 3 uses NavigationCallback, and 2 or any other value use a
 * one-argument function type. Equality and hash code go by the wrapped lambda, so LiveData treats
 * two wrappers around the same lambda as one observer when adding or removing it.
 */
package app.listeners

import androidx.lifecycle.Observer
import app.actions.ActionWrapper
import app.callbacks.NavigationCallback
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.Lambda

class LiveDataFunctionObserver(val function: Lambda<*>, val kind: Int) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = when (kind) {
            0 -> function as ActionWrapper
            1 -> function as ActionWrapper
            2 -> function as ListObserverAction
            3 -> function as NavigationCallback
            else -> function as ValueCallback
        }

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (function as ActionWrapper).invoke(value)
            1 -> (function as ActionWrapper).invoke(value)
            2 -> (function as ListObserverAction).invoke(value)
            3 -> (function as NavigationCallback).invoke(value)
            else -> (function as ValueCallback).invoke(value)
        }
    }

    /**
     * Compares against any other FunctionAdapter observer's delegate, so two observers match by
     * their wrapped function whatever their kind.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            0,1 -> other is Observer<*> && other is FunctionAdapter && (function as ActionWrapper) == other.getFunctionDelegate()
            2 -> other is Observer<*> && other is FunctionAdapter && (function as ListObserverAction) == other.getFunctionDelegate()
            3 -> other is Observer<*> && other is FunctionAdapter && (function as NavigationCallback) == other.getFunctionDelegate()
            else -> other is Observer<*> && other is FunctionAdapter && (function as ValueCallback) == other.getFunctionDelegate()
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            0,1 -> (function as ActionWrapper).hashCode()
            2 -> (function as ListObserverAction).hashCode()
            3 -> (function as NavigationCallback).hashCode()
            else -> (function as ValueCallback).hashCode()
        }
    }
}

/** The other one-argument callbacks (kinds 2 and above) observed through this class. */
private typealias ListObserverAction = (Any?) -> Any?

private typealias ValueCallback = (Any?) -> Any?
