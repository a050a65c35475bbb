/*
 * Creates threads carrying a fixed name. Each thread first tries to set the given Android thread
 * priority, logs any failure, and then runs the task anyway.
 */
package app.media4

import android.os.Process
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(val priority: Int, val threadName: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread({
        try {
            Process.setThreadPriority(priority)
        } catch (th: Throwable) {
            ExceptionLogger.logException(PiException("Exception while setting $threadName thread priority", th))
        }
        runnable.run()
    }, threadName)
}
