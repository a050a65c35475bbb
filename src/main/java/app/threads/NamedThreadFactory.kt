/*
 * Creates threads by a kind fixed at construction: 0 wraps the runnable in WrappedRunnable on a
 * named thread, 1 hands it to WorkerThread, and any other value wraps it in ModeRunnable on
 * another named thread.
 */
package app.threads

import com.lantarix.pivideoplayer.helpers.ModeRunnable
import workers.WorkerThread
import java.util.concurrent.ThreadFactory

class NamedThreadFactory : ThreadFactory {
    val threadKind: Int

    constructor(nameIndex: Int) {
        threadKind = nameIndex
    }

    override fun newThread(runnable: Runnable): Thread {
        return when (threadKind) {
            0 -> {
                val wrapped = WrappedRunnable(0, runnable)
                Thread(wrapped, "glide-active-resources")
            }
            1 -> WorkerThread(runnable)
            else -> {
                val wrapped = ModeRunnable(this, runnable)
                Thread(wrapped, "Pi-Logger-Manager-Thread")
            }
        }
    }
}
