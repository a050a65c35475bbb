package app.library

import kotlinx.coroutines.delay

class DelayedFlagReset(private val owner: LibraryScanController, private val pending: ChangeCause) {
    suspend fun run() {
        // After five seconds this marks the library stale, then reloads it only if a screen
        // listens.
        delay(5000L)
        val controller = owner
        controller.stale = true
        if (controller.listeners.isNotEmpty()) controller.ensureLoaded(pending, false)
    }
}
