/*
 * Reports an activity creation at most once for each tracker instance. The first onActivityCreated
 * records ChangeCause.FIRST_ACTIVITY with false to LibraryRegistry.coordinator. Later creations,
 * and every other lifecycle callback, do nothing.
 */
package app.library

import android.app.Activity
import android.app.Application
import android.os.Bundle

class FirstActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Set before the record call and never reset, so a second or recreated activity records
     * nothing.
     */
    private var firstActivityShown = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (firstActivityShown) return
        firstActivityShown = true
        LibraryRegistry.coordinator.record(ChangeCause.FIRST_ACTIVITY, false)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
