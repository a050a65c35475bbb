/*
 * Runs uploadPending and rethrows cancellation. Any other Exception goes to task.gate.trip and is
 * not rethrown.
 */
package app.library

import repair.StaleMediaRepairQueue
import java.util.concurrent.CancellationException

suspend fun safeCall(task: StaleMediaRepairQueue) {
    try {
        task.uploadPending()
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        task.gate.trip(err)
    }
}
