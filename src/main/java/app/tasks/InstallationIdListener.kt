package app.tasks

import android.support.v4.media.session.b_2
import app.analytics.AnalyticsHelper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pi.logger.LogHelper

/**
 * Receives the Firebase installation id at startup: it becomes the crash reporter's user id, the
 * analytics user id (while the privacy preference allows it) and the "ID" line of log snapshots.
 */
class InstallationIdListener : OnCompleteListener<String> {

    private val tag = LogHelper.toLogTag("InstallationId")

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            val firebaseInstallationId = task.result

            LogHelper.logInfo(tag, "initializeFirebaseAnalytics() :: Installation ID: $firebaseInstallationId")

            // A successful task with a null result throws here.
            val installationId = firebaseInstallationId!!
            FirebaseCrashlytics.getInstance().setUserId(installationId)

            // An unset preference counts as true, so the id is sent unless it was turned off.
            if (b_2.tinyDB.preferences.getBoolean("privacy_pref", true)) {
                // Send Installation ID to Firebase Analytics
                AnalyticsHelper.mFirebaseAnalytics.setUserId(installationId)
            }

            // Stored whether or not the privacy preference allowed sending.
            LogHelper.installationId = installationId
        } else {
            LogHelper.logWarning(tag, "initFirebaseAnalytics() :: Unable to get Installation ID")
        }
    }
}
