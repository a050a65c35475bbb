package com.lantarix.pivideoplayer.ui.activity

import app.listeners.HomeActivityAction
import pi.logger.LogHelper

/**
 * Opens the rate-us prompt over the home screen when its schedule says so. The prompt is a dialog
 * over the given activity (PromptFocusUtils keeps that activity to never prompt it twice), so there is
 * no activity of its own.
 */
class RateUsDialogActivity {

    companion object {
        private val TAG = LogHelper.makeLogTag("RateUsDialogActivity")

        /**
         * Runs the automatic rate-prompt check of [activity] (HomeActivityAction's last kind: the
         * schedule from the stored count and next trigger, the skip reasons, then the prompt)
         * once the screen has settled; [via] names the screen that asked.
         */
        @JvmStatic
        fun openRateUsDialogActivity(via: String, activity: HomeActivity) {
            LogHelper.logInfo(TAG, "openRateUsDialogActivity() :: via = $via")
            activity.window.decorView.post { HomeActivityAction(activity, 5).invoke() }
        }
    }
}
