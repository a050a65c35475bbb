/*
 * Forwards the sweep request to the source's fetchAvailableItems and returns whatever it yields.
 */
package app.library

import app.media2.SweepRequest
import app.support.SharedUtilities

class ForwardingCall(private val source: SharedUtilities, private val request: SweepRequest) {
    suspend fun run(): Any? = source.fetchAvailableItems(request)
}
