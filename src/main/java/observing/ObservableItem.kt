package observing

import java.util.Observable

/** A [java.util.Observable] whose owner can tell every observer that its state changed. */
open class ObservableItem : Observable() {

    fun notifyChanged(arg: Any? = null) {
        setChanged()
        notifyObservers(arg)
    }
}
