package app.bridge

import android.support.v4.media.session.PrefsHolder
import app.analytics.AnalyticsHelper
import pi.logger.LogHelper
import app.tags.MediaTags
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The start-up's listener for the Firebase installation id: it becomes the crash reporter's user id,
 * the analytics user id (while the privacy preference allows it) and the "ID" line of log snapshots.
 * The merged class's other kinds are library code (DispatcherSdkInternals.kt).
 */
class Dispatcher(val kind: Int) : OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful()) {
            val firebaseInstallationId = task.getResult()

            // Log
            LogHelper.logInfo(MediaTags.TAG, "initializeFirebaseAnalytics() :: Installation ID: $firebaseInstallationId")

            // A successful task with a null result throws here.
            val installationId = firebaseInstallationId!!
            FirebaseCrashlytics.getInstance().setUserId(installationId)

            // An unset preference counts as true, so the id is sent unless it was turned off.
            if (PrefsHolder.tinyDB.preferences.getBoolean("privacy_pref", true)) {
                // Send Installation ID to Firebase Analytics
                AnalyticsHelper.mFirebaseAnalytics.setUserId(installationId)
            }

            // Stored whether or not the privacy preference allowed sending.
            LogHelper.installationId = installationId
        } else {
            LogHelper.logWarning(MediaTags.TAG, "initFirebaseAnalytics() :: Unable to get Installation ID")
        }
    }
}
