/*
 * When notification 1114 is dismissed, logs how many video ids are stored and snoozes new-video
 * notifications for 24 hours.
 */
package com.lantarix.pivideoplayer.utils

import app.analytics.EventManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PrefsHolder
import android.text.TextUtils
import newvideo.ReceiverConstants

class NotificationDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val extras = intent?.extras ?: return

        val notificationId = extras.getInt("notification_id")
        // Dismissals of other notifications are ignored.
        if (notificationId != 1114) return

        // The stored list is split on its separator; an empty string gives no ids and a count of
        // 0.
        val currentVideoIdList = ArrayList(listOf(*TextUtils.split(
            PrefsHolder.tinyDB.preferences.getString("latestVideoIdList", ""), "‚‗‚")))
        EventManager.trackEvent("new_video_notification_dismissed",
            EventManager.countParams(currentVideoIdList.size))
        // Wall-clock millis, like the 24 h it adds; NewVideoNotificationHelper.isSnoozed reads it
        // back the same way.
        val newVideoDetectionTimeStampMilliSec = System.currentTimeMillis() + ReceiverConstants.MILLI_SECONDS_IN_24HRS
        PrefsHolder.tinyDB.putLong("newVideoNotificationSnoozeTime", newVideoDetectionTimeStampMilliSec)
    }
}
