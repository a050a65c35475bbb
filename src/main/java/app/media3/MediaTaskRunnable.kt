/*
 * Runs one of four small tasks chosen by taskType on the current thread. Type 7 finishes a media
 * controller connection for a background playback banner fragment, and type 8 raises the running
 * thread's priority before running a wrapped task. Type 9 handles a new-video job: it queries
 * MediaStore for the triggered ids, stores new records, posts or updates one merged notification
 * and finishes the job. Type 11 shows a short toast. The branches share state only through the
 * PrefsHolder.tinyDB preferences and the BackgroundPlaybackState.active flag.
 */
package app.media3

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.support.v4.media.session.PrefsHolder
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.session.MediaController
import app.analytics.EventManager as EventTracker
import com.lantarix.pivideoplayer.helpers.ExceptionLogger as CrashReporter
import pi.logger.LogHelper as LogUtils
import app.media4.NamedThreadFactory
import app.media4.NewVideoDetectionUtil
import app.media4.NewVideoNotificationHelper
import app.media4.ToastUtils
import app.model.VideoTrackInfo
import app.playback.BackgroundPlaybackState
import app.storage.TinyDB
import app.videolist.BackgroundPlaybackBannerFragment
import com.google.common.util.concurrent.ListenableFuture
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.utils.NewVideoJobService
import com.lantarix.pivideoplayer.utils.NotificationDismissReceiver
import java.util.Arrays
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Runs one of several small tasks; [taskType] selects the task, which works on [receiver] with [payload].
 */
class MediaTaskRunnable(
    val receiver: Any?,
    val taskType: Int,
    val payload: Any?
) : Runnable {
        /**
         * Each branch casts receiver and payload to the types that task expects. A mismatched pair
         * throws ClassCastException. (Types 0–6 and 10 and the last branch stand in
         * MediaTaskRunnableSdkInternals: SDK lambdas and unreferenced tap-playback lambdas that R8
         * merged into this class; the app never builds them.)
         */
        override fun run() {
            // The when has no else, so any other taskType value does nothing. Each branch does its
            // own casts, so a wrong receiver or payload only fails when that branch runs.
            when (taskType) {
                // Type 7 is the completion callback of a controller future. It adopts the
                // controller only if the fragment is still added, the future is still the one the
                // fragment is waiting on, and background playback is still active.
                7 -> {
                    val fragInstance = receiver as BackgroundPlaybackBannerFragment
                    @Suppress("UNCHECKED_CAST")
                    val future = payload as ListenableFuture<MediaController>
                    // A detached fragment makes this branch do nothing: the future is neither
                    // released nor cleared.
                    if (fragInstance.isAdded) {
                        val tag = BackgroundPlaybackBannerFragment.TAG
                        // This is a reference comparison. A newer connection attempt replaces
                        // controllerFuture, so a callback for an older future is dropped here
                        // without touching the newer one.
                        if (fragInstance.controllerFuture !== future) {
                            LogUtils.debug(tag, "connectController :: stale callback dropped")
                        } else if (BackgroundPlaybackState.active.value != true) {
                            LogUtils.info(
                                tag,
                                "connectController :: released post-bind \u2014 bg playback inactive"
                            )
                            // The future is released and the field cleared together, so the
                            // fragment never keeps a reference to a future that was already
                            // released.
                            MediaController.releaseFuture(future)
                            fragInstance.controllerFuture = null
                        } else {
                            val controller: MediaController
                            try {
                                // On a completion callback the future is already done, so get()
                                // returns at once or throws the build failure.
                                controller = future.get() as MediaController
                            } catch (e: Throwable) {
                                LogUtils.error(tag, "MediaController buildAsync failed", e)
                                CrashReporter.report(e)
                                BackgroundPlaybackState.active.setValue(false)
                                return
                            }
                            // The fragment adopts the controller: listener, metadata, play state
                            // and the position loop.
                            fragInstance.onMediaControllerConnected(controller)
                        }
                    }
                }
                // Type 8 wraps a task so that it runs at the factory's priority.
                // Process.setThreadPriority(int) acts on the calling thread, so the priority
                // applies to whichever thread runs this Runnable.
                8 -> {
                    val factory = receiver as NamedThreadFactory
                    val runnable = payload as Runnable
                    try {
                        // If the priority cannot be set, the error is logged and the task still
                        // runs at the thread's current priority.
                        Process.setThreadPriority(factory.priority)
                    } catch (th: Throwable) {
                        LogUtils.logException(
                            PiException(
                                "Exception while setting new media detection thread priority",
                                th
                            )
                        )
                    }
                    // The wrapped task runs on this same thread, after the priority step.
                    runnable.run()
                }
                // Type 9 reschedules detection, makes sure the shared TinyDB exists, collects the
                // triggered ids, queries MediaStore, inserts records, notifies, and finally calls
                // jobFinished.
                9 -> {
                    val jobService = receiver as NewVideoJobService
                    val jobContext = jobService.applicationContext
                    // Rescheduling comes before every check below, so it happens whatever params
                    // holds.
                    NewVideoDetectionUtil.scheduleDetectionJob(jobContext)
                    // The shared TinyDB is created once, on first use, over the app's
                    // "_preferences" file. The later reads rely on this block having run.
                    if (PrefsHolder.tinyDB == null) {
                        val preferencesContext = jobService.applicationContext
                        val tinyDB = TinyDB()
                        tinyDB.preferences = preferencesContext.getSharedPreferences(
                            preferencesContext.packageName + "_preferences", 0
                        )
                        PrefsHolder.tinyDB = tinyDB
                    }
                    // A null params skips detection entirely but still reaches jobFinished at the
                    // end.
                    val params = payload as JobParameters?
                    if (params != null) {
                        val context = jobService.applicationContext
                        val jobApplication = jobService.application
                        val videoRecordDao = DatabaseService.getInstance(jobApplication).videoRecordDao()
                        val tUAuthorities = params.triggeredContentAuthorities
                        val tag = jobService.tag
                        // If the authorities are null, the else branch at the end only logs a
                        // warning. If the authorities exist but the URI array is null, nothing is
                        // done.
                        if (tUAuthorities != null) {
                            if (params.triggeredContentUris != null) {
                                val detectedTrackUriPathSegmentList = ArrayList<String>()
                                val triggeredContentUris = params.triggeredContentUris!!
                                LogUtils.debug(
                                    tag,
                                    "detectNewVideoFromJobParams() :: TriggeredContentUris size : " + triggeredContentUris.size
                                )
                                for (uri in params.triggeredContentUris!!) {
                                    // The message is built but not logged.
                                    StringBuilder("detectNewVideoFromJobParams() :: TriggeredContentUri : ")
                                        .append(uri)
                                    val trackUriPathSegment = uri.pathSegments
                                    // Only URIs exactly one path segment deeper than
                                    // videoPathSegments are kept, and their last segment is used
                                    // as an _id value below. For example, with a 3-segment base, a
                                    // 4-segment URI gives its 4th segment. The bare 3-segment base
                                    // URI and deeper URIs are skipped.
                                    if (trackUriPathSegment != null && trackUriPathSegment.size == jobService.videoPathSegments.size + 1) {
                                        val detectedTrackUriPathSegment =
                                            trackUriPathSegment[trackUriPathSegment.size - 1]!!
                                        detectedTrackUriPathSegmentList.add(detectedTrackUriPathSegment)
                                    }
                                }
                                // An empty id list skips the query and yields an empty list.
                                val newVideoTrackObjList: List<VideoTrackInfo> = if (detectedTrackUriPathSegmentList.isEmpty()) {
                                    emptyList()
                                } else {
                                    val newVideoRecordList = ArrayList<VideoTrackInfo>()
                                    val selection = StringBuilder()
                                    val size = detectedTrackUriPathSegmentList.size
                                    // One "_id=?" placeholder is added per id, joined by OR. Two
                                    // ids give "_id=? OR _id=?".
                                    for (i in 0 until size) {
                                        if (selection.length > 0) {
                                            selection.append(" OR ")
                                        }
                                        selection.append("_id")
                                        selection.append("=?")
                                    }
                                    // The parentheses keep the OR terms grouped before the AND.
                                    // Two ids give "(_id=? OR _id=?) AND date_modified BETWEEN …".
                                    // MediaStore keeps both date columns in seconds, so a row
                                    // added at 1000 passes if modified at 1050 and fails if
                                    // modified at 1100.
                                    val fullSelection = selection.insert(0, "(").append(")").append(" AND ")
                                        .append("date_modified BETWEEN date_added - 60 AND date_added + 60 ")
                                    // The ids become selection args in the same order as the
                                    // placeholders, so their count always matches.
                                    val selectionArgs = detectedTrackUriPathSegmentList.toTypedArray()
                                    var cursor: Cursor? = null
                                    try {
                                        // Rows come back newest date_added first, so the first row
                                        // handed to onNewVideoFound is the newest match.
                                        cursor = context.contentResolver.query(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            jobService.projection, fullSelection.toString(), selectionArgs,
                                            "date_added COLLATE NOCASE DESC"
                                        )
                                        if (cursor != null) {
                                            // Only the first new video found is passed on to the service.
                                            var firstHandled = false
                                            while (cursor.moveToNext()) {
                                                cursor.getString(cursor.getColumnIndex("_id"))
                                                val displayName = cursor.getString(cursor.getColumnIndex("_display_name"))
                                                val fileSize = cursor.getLong(cursor.getColumnIndex("_size"))
                                                val duration = cursor.getLong(cursor.getColumnIndex("duration"))
                                                val data = cursor.getString(cursor.getColumnIndex("_data"))
                                                // A row with a null display name is skipped for both
                                                // the list and onNewVideoFound.
                                                if (displayName != null) {
                                                    // Each record carries the name, size and duration,
                                                    // with zero for the last two fields.
                                                    newVideoRecordList.add(VideoTrackInfo(displayName, fileSize, duration, 0L, 0))
                                                    if (!firstHandled) {
                                                        NewVideoJobService.onNewVideoFound(data!!)
                                                        firstHandled = true
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: SecurityException) {
                                        LogUtils.error(
                                            tag,
                                            " Security exception occurred while executing getNewVideoRecordsToBeAdded()",
                                            e
                                        )
                                    } catch (e: SQLException) {
                                        LogUtils.error(
                                            tag,
                                            " SQLException occurred while executing getNewVideoRecordsToBeAdded()",
                                            e
                                        )
                                    } finally {
                                        // The finally block closes the cursor on every path out of
                                        // the try.
                                        if (cursor != null && !cursor.isClosed) {
                                            cursor.close()
                                        }
                                    }
                                    newVideoRecordList
                                }
                                // runBlocking holds this thread until the suspend insert returns.
                                // The list it returns, not the queried list, decides whether
                                // anything is notified.
                                var newVideoRecords: List<VideoTrackInfo> = emptyList()
                                runBlocking {
                                    newVideoRecords = jobService.insertNewVideoRecords(videoRecordDao, newVideoTrackObjList)
                                }
                                if (!newVideoRecords.isEmpty()) {
                                    val newVideoRecord = newVideoRecords
                                    // The notification is posted only when the preference keyed by
                                    // this string resource is true, or unset, since the default is
                                    // true. The analytics event below is logged either way.
                                    if (PrefsHolder.tinyDB.preferences.getBoolean(context.getString(2131886700), true)) {
                                        val notificationTag = NewVideoNotificationHelper.TAG
                                        LogUtils.info(
                                            notificationTag,
                                            "showNewVideoNotification() :: newVideoRecordList : $newVideoRecord"
                                        )
                                        // New ids are collected as strings and new names are
                                        // joined with ", ". Records "a" and "b" give "a, b".
                                        val videoIdList = ArrayList<String>()
                                        val videoNames = StringBuilder()
                                        for (record in newVideoRecord) {
                                            if (videoNames.length > 0) {
                                                videoNames.append(", ")
                                            }
                                            videoIdList.add(record.id.toString())
                                            videoNames.append(record.name)
                                        }
                                        // If no new-video notification is showing, the stored name
                                        // list is reset. Names therefore accumulate only while the
                                        // previous notification is still visible. New "a" with "c"
                                        // still showing gives "a, c".
                                        if (!NewVideoNotificationHelper.isNotificationVisible(context)) {
                                            PrefsHolder.tinyDB.putString("latestVideoNameList", "")
                                        }
                                        val latestVideoNames =
                                            PrefsHolder.tinyDB.preferences.getString("latestVideoNameList", "")
                                        if (!TextUtils.isEmpty(latestVideoNames)) {
                                            videoNames.append(", ")
                                            videoNames.append(latestVideoNames)
                                        }
                                        // The stored id list is reset under the same condition.
                                        // TextUtils.split on an empty string returns an empty
                                        // array, so nothing is carried over afterwards.
                                        if (!NewVideoNotificationHelper.isNotificationVisible(context)) {
                                            val clearedIdList = ArrayList<String>()
                                            val tinyDB = PrefsHolder.tinyDB
                                            tinyDB.preferences.edit()
                                                .putString(
                                                    "latestVideoIdList",
                                                    TextUtils.join("\u201a\u2017\u201a", clearedIdList.toTypedArray())
                                                ).apply()
                                        }
                                        // Stored ids are split on the same separator used when
                                        // joining at 243 and 260. All three must match, or the
                                        // carried-over ids are read back as one merged entry.
                                        val previousIdList = ArrayList(
                                            Arrays.asList(
                                                *TextUtils.split(
                                                    PrefsHolder.tinyDB.preferences.getString("latestVideoIdList", ""),
                                                    "\u201a\u2017\u201a"
                                                )
                                            )
                                        )
                                        if (!previousIdList.isEmpty()) {
                                            videoIdList.addAll(previousIdList)
                                        }
                                        val idTinyDB = PrefsHolder.tinyDB
                                        idTinyDB.preferences.edit()
                                            .putString(
                                                "latestVideoIdList",
                                                TextUtils.join("\u201a\u2017\u201a", videoIdList.toTypedArray())
                                            ).apply()
                                        val names = videoNames.toString()
                                        PrefsHolder.tinyDB.putString("latestVideoNameList", names)
                                        // The count includes carried-over ids. Two new ids plus
                                        // three stored ones give a title starting with "5".
                                        val videoCount = videoIdList.size
                                        val manager = context.getSystemService("notification") as NotificationManager
                                        val tabKey = context.getString(2131886343)
                                        // The stored tab value is used unless it is the empty
                                        // string. A missing key falls back to the default passed
                                        // to getString.
                                        var selectedTab: String? = context.getString(2131886557)
                                        val storedTab = PrefsHolder.tinyDB.preferences.getString(tabKey, selectedTab)
                                        if (storedTab != "") {
                                            selectedTab = storedTab
                                        }
                                        // tabPosition is 0 only when the selected tab equals one
                                        // particular resource string; any other value gives 1.
                                        val tabPosition = if (selectedTab!! != context.getString(2131886587)) 1 else 0
                                        val intent = Intent(context, HomeActivity::class.java)
                                        intent.putExtra("tab_position", tabPosition)
                                        intent.putExtra("launch_entry", "notification")
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        // With a fixed request code and FLAG_UPDATE_CURRENT, each
                                        // new post updates the extras of the same PendingIntent
                                        // instead of creating another.
                                        val activity = PendingIntent.getActivity(context, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                                        val importance: Int
                                        // Importance is chosen in order: snoozed gives low, a
                                        // visible notification gives default, otherwise high.
                                        // Snoozing wins over visibility. Nothing has been posted
                                        // yet at this point, so visibility still refers to the
                                        // earlier notification.
                                        if (NewVideoNotificationHelper.isSnoozed()) {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationImportance() :: new video notifications are snoozed"
                                            )
                                            importance = NotificationManager.IMPORTANCE_LOW
                                        } else if (NewVideoNotificationHelper.isNotificationVisible(context)) {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationImportance() :: already notification is visible"
                                            )
                                            importance = NotificationManager.IMPORTANCE_DEFAULT
                                        } else {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationImportance() :: notification is NOT visible already"
                                            )
                                            importance = NotificationManager.IMPORTANCE_HIGH
                                        }
                                        // Each importance level maps to its own channel id. An app
                                        // cannot change a channel's importance after creating it,
                                        // so a separate channel per level is needed.
                                        val channelId = if (importance != NotificationManager.IMPORTANCE_LOW) {
                                            if (importance != NotificationManager.IMPORTANCE_DEFAULT) {
                                                "new_media_notification_high_channel"
                                            } else {
                                                "new_media_notification_default_channel"
                                            }
                                        } else {
                                            "new_media_notification_low_channel"
                                        }
                                        // Channels exist only from API 26. An existing channel is
                                        // left unchanged, and only a missing one is created with
                                        // the chosen importance.
                                        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationChannelId() :: notification importance :  $importance"
                                            )
                                            manager.createNotificationChannel(
                                                NotificationChannel(channelId, context.getString(2131886487), importance)
                                            )
                                        }
                                        // The same order sets the NotificationCompat priority,
                                        // which is what applies below API 26, where channels are
                                        // not used.
                                        val priority: Int
                                        if (NewVideoNotificationHelper.isSnoozed()) {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationPriority() :: new video notifications are snoozed"
                                            )
                                            priority = NotificationCompat.PRIORITY_LOW
                                        } else if (NewVideoNotificationHelper.isNotificationVisible(context)) {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationPriority() :: already notification is visible"
                                            )
                                            priority = NotificationCompat.PRIORITY_DEFAULT
                                        } else {
                                            LogUtils.info(
                                                notificationTag,
                                                "getNewVideoNotificationPriority() :: notification is NOT visible already"
                                            )
                                            priority = NotificationCompat.PRIORITY_HIGH
                                        }
                                        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                                        // Auto-cancel removes the notification when the user taps
                                        // it.
                                        notificationBuilder.setAutoCancel(true)
                                        notificationBuilder.setSmallIcon(2131231258)
                                        notificationBuilder.setContentTitle(videoCount.toString() + " " + context.getString(2131886486))
                                        notificationBuilder.setContentText(videoNames.toString())
                                        notificationBuilder.setPriority(priority)
                                        notificationBuilder.setContentIntent(activity)
                                        notificationBuilder.setColor(context.getColor(2131099740))
                                        val dismissIntent = Intent(context, NotificationDismissReceiver::class.java)
                                        // The value 1114 serves as the notify id, the dismiss
                                        // request code and the extra, so the dismiss receiver gets
                                        // the id of the notification it belongs to.
                                        dismissIntent.putExtra("notification_id", 1114)
                                        notificationBuilder.setDeleteIntent(
                                            PendingIntent.getBroadcast(context.applicationContext, 1114, dismissIntent, PendingIntent.FLAG_IMMUTABLE)
                                        )
                                        val notification = notificationBuilder.build()
                                        // Posting with a fixed id replaces any visible new-video
                                        // notification. That is why names and ids were merged with
                                        // the stored ones above.
                                        manager.notify(1114, notification)
                                        LogUtils.info(notificationTag, "showNewVideoNotification() :: New video notified ")
                                    }
                                    // The event counts only the newly inserted records, not the
                                    // merged total shown in the title.
                                    EventTracker.logEvent(
                                        "new_video_notification_shown",
                                        EventTracker.countParams(newVideoRecords.size)
                                    )
                                    LogUtils.info(
                                        tag,
                                        "onStartJob :: found " + newVideoRecords.size + " new video. sending events for them!"
                                    )
                                } else {
                                    LogUtils.info(
                                        tag,
                                        "onStartJob ::newVideoTrackObjList.size : " + newVideoRecords.size + "."
                                    )
                                }
                            }
                        } else {
                            LogUtils.warn(
                                tag,
                                "detectNewVideoFromJobParams() :: too many URIs : "
                            )
                        }
                    }
                    // jobFinished is called with reschedule false on every path that reaches here,
                    // including a null params.
                    jobService.jobFinished(params, false)
                }
                // Type 11 shows a short toast. A RuntimeException from makeText or show, such as
                // one thrown on a thread without a Looper, is logged as a warning instead of
                // escaping run().
                11 -> {
                    val ctx  = receiver as Context
                    val text = payload as CharSequence
                    try { Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show() }
                    catch (e: RuntimeException) { LogUtils.logWarningWithException(e, ToastUtils.TAG, "showToast suppressed") }
                }
            }
        }
}
