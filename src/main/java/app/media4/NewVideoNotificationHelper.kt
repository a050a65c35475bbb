/*
 * Answers two questions about the new-video notification: whether its snooze deadline in
 * preferences still lies in the future, and whether this app currently has a notification with id
 * 1114 posted.
 */
package app.media4

import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.PrefsHolder
import pi.logger.LogHelper

object NewVideoNotificationHelper {
    val TAG = LogHelper.toLogTag("NewVideoNotificationHelper")

    /**
     * Snoozed while the stored deadline, in System.currentTimeMillis() units, still lies ahead of
     * now.
     */
    fun isSnoozed(): Boolean =
        System.currentTimeMillis() < PrefsHolder.store.prefs.getLong("newVideoNotificationSnoozeTime", 0L)

    /**
     * With nothing posted, the loop does not run and the result is false.
     */
    fun isNotificationVisible(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = manager.activeNotifications
        for (sbn in notifications) {

            if (sbn.id == 1114) {
                return true
            }
        }
        return false
    }
}
