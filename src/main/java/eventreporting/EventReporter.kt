package eventreporting

import app.analytics.EventManager
import app.startinfo.AppLaunchFacts
import app.sync.tasks.SwitchTask

/**
 * Reports app-start events; work runs in order on the analytics executor.
 */
object EventReporter {

    fun post(block: () -> Unit) {
        EventManager.launch { block() }
    }

    /**
     * Logs "app_launch" with the launch facts, the OS start record and the background-start count
     * (SwitchTask's kind 7).
     */
    fun logAppLaunch(launchInfo: AppLaunchFacts) {
        SwitchTask(launchInfo, 7).invoke()
    }
}
