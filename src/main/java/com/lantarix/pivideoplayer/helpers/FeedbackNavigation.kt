/*
 * Opens the feedback screen from an activity, passing a support address, the app name and the
 * caller's source label as intent extras.
 */
package com.lantarix.pivideoplayer.helpers

import android.app.Activity
import android.content.Intent
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.toLogTag
import java.util.concurrent.ExecutorService

object FeedbackNavigation {

    const val DEFAULT_MODE = 0
    private val executor: ExecutorService = AppExecutors.executor
    private val LOG_TAG = "Navigation".toLogTag()

    fun launchFeedback(activity: Activity, source: String) {
        val intent = Intent(activity, SendFeedBackActivity::class.java)
            .putExtra("support_email", "support@example.com")
            .putExtra("app_name", "Pi Video Player")
            .putExtra("source", source)
        // The result returns through the activity's onActivityResult under request code 12121.
        activity.startActivityForResult(intent, 12121)
    }
}
