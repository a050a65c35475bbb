package app.library

import kotlinx.coroutines.delay

class DelayedFlagReset(private val owner: LibraryScanController, private val pending: PaidEventListener) {
    suspend fun run() {
        // After five seconds this sets isBusy, then calls markScanned only if visited is
        // non-empty.
        delay(5000L)
        val controller = owner
        controller.isBusy = true
        if (controller.visited.isNotEmpty()) controller.markScanned(pending, false)
    }
}
