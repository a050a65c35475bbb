package app.media4

import app.media3.MediaTaskRunnable
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(val priority: Int, val threadName: String) : ThreadFactory {
    /**
     * Every thread from one factory gets the same threadName.
     */
    override fun newThread(runnable: Runnable) = Thread(MediaTaskRunnable(this, 8, runnable), threadName)
}
