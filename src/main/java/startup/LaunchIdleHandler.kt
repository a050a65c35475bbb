package startup

import android.os.MessageQueue
import com.lantarix.pivideoplayer.events.launch.AppLaunchTracker
import launchstate.LaunchStore

/**
 * Runs once, when the main thread first goes idle after Application.onCreate. If no activity has
 * been created by then, the process was started in the background (a job, a receiver, a service)
 * and "bg_starts_since_fg" is raised; the next app_launch event reads and resets it.
 */
class LaunchIdleHandler : MessageQueue.IdleHandler {
    override fun queueIdle(): Boolean {
        if (AppLaunchTracker.createdActivityCount == 0) {
            LaunchStore.preferences?.let {
                it.edit().putInt("bg_starts_since_fg", it.getInt("bg_starts_since_fg", 0) + 1).apply()
            }
        }
        return false
    }
}
