/*
 * Pairs a Mutex with an optional subscriber; equality and hashCode both derive from the mutex and
 * the mutable subscriber.
 */
package app.session

import kotlinx.coroutines.sync.Mutex
import app.tasks2.Subscriber

class Dependency(val mutex: Mutex) {

	var subscriber: Subscriber? = null

	override fun equals(other: Any?) =
		if ((this === other) || (other is Dependency && mutex == other.mutex && subscriber == other.subscriber)) true else false


	override fun hashCode(): Int {
		var result = mutex.hashCode()
		result = 31 * result + (subscriber?.hashCode() ?: 0)
		return result
	}

	override fun toString() = "Dependency(mutex=$mutex, subscriber=$subscriber)"

}
