package launchevents

import android.content.Intent
import java.lang.ref.WeakReference

/**
 * The intent an activity was created with, whether it was restored from saved state, and the
 * intent it last resumed with.
 */
class ActivityLaunchRecord(
    val createdIntent: WeakReference<Intent?>,
    var isRecreated: Boolean,
) {
    var lastResumedIntent: WeakReference<Intent?>? = null
}
