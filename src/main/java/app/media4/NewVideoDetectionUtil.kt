package app.media4

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.os.Build
import android.provider.MediaStore
import android.support.v4.media.session.b_2
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import app.analytics.EventManager
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.utils.NewVideoJobService
import com.lantarix.pivideoplayer.utils.NotificationDismissReceiver
import entity.VideoRecord
import kotlinx.coroutines.runBlocking
import pi.logger.LogHelper
import java.util.Arrays
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Schedules a job that runs when videos in the media store change.
 */
object NewVideoDetectionUtil {

    private val TAG: String = LogHelper.toLogTag("NewVideoDetectionUtil")

    /**
     * Content changes are batched. The job waits until 5 s pass with no further change, but never
     * more than 30 s after the first change.
     */
    private val TRIGGER_UPDATE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5L)
    private val TRIGGER_MAX_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30L)

    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    val detectionLazy = lazy(LazyThreadSafetyMode.NONE) { Executors.newSingleThreadExecutor() }

    val detectionExecutor: Executor by detectionLazy

    fun scheduleJob(context: Context) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // 800 is the id of the new-video detection job
        val jobInfoBuilder = JobInfo.Builder(800, ComponentName(context, NewVideoJobService::class.java))

        // Any video added or changed under the external video collection triggers the job.
        val info = jobInfoBuilder.addTriggerContentUri(
            JobInfo.TriggerContentUri(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
            )
        )
                .setTriggerContentUpdateDelay(TRIGGER_UPDATE_DELAY_MILLIS)
                .setTriggerContentMaxDelay(TRIGGER_MAX_DELAY_MILLIS).build()

        // A job scheduled with an id already in use replaces the pending one, so repeated calls
        // leave one job. A content-trigger job fires once and has to be scheduled again after it
        // runs.
        jobScheduler.schedule(info)
        LogHelper.logInfo(TAG, "scheduleVideoDetectionJob :: scheduled ")
    }

    /**
     * Work of one new-video job run: the videos just added among the job's triggered URIs are
     * recorded, and the ones not recorded before are announced in notification 1114, which opens
     * HomeActivity. The next run is scheduled first, since a content-trigger job fires once.
     */
    fun detectNewVideos(jobService: NewVideoJobService, params: JobParameters?) {
        val jobContext = jobService.applicationContext
        // The next detection is scheduled before any work is done, so it is in place
        // even if the detection below finds nothing.
        scheduleJob(jobContext)
        // The shared TinyDB over the app's "_preferences" file was set up by VideoApplication,
        // which starts before any job of the process.
        if (params != null) {
            val context = jobService.applicationContext
            val jobApplication = jobService.application
            val videoRecordDao = DatabaseService.getInstance(jobApplication).videoRecordDao()
            // A null authorities list is logged as too many URIs and nothing is
            // inserted. A null URI list with authorities present does nothing. In both
            // cases the job is still finished below.
            val tUAuthorities = params.triggeredContentAuthorities
            val tag = jobService.tag
            if (tUAuthorities != null) {
                if (params.triggeredContentUris != null) {
                    val detectedTrackUriPathSegmentList = ArrayList<String>()
                    val triggeredContentUris = params.triggeredContentUris!!
                    LogHelper.debug(
                        tag,
                        "detectNewVideoFromJobParams() :: TriggeredContentUris size : " + triggeredContentUris.size
                    )
                    for (uri in params.triggeredContentUris!!) {
                        // The message is built but not logged.
                        StringBuilder("detectNewVideoFromJobParams() :: TriggeredContentUri : ")
                            .append(uri)
                        val trackUriPathSegment = uri.pathSegments
                        // Only URIs with exactly one more path segment than
                        // videoPathSegments are accepted, and that last segment is
                        // taken as the row id. With three base segments, a
                        // four-segment URI ending in "42" adds "42", while the bare
                        // collection URI is skipped.
                        if (trackUriPathSegment != null && trackUriPathSegment.size == jobService.videoExternalPath.size + 1) {
                            val detectedTrackUriPathSegment =
                                trackUriPathSegment[trackUriPathSegment.size - 1]!!
                            detectedTrackUriPathSegmentList.add(detectedTrackUriPathSegment)
                        }
                    }
                    val newVideoTrackObjList: List<VideoRecord> = if (detectedTrackUriPathSegmentList.isEmpty()) {
                        emptyList()
                    } else {
                        val newVideoRecordList = ArrayList<VideoRecord>()
                        val selection = StringBuilder()
                        val size = detectedTrackUriPathSegmentList.size
                        for (i in 0 until size) {
                            if (selection.length > 0) {
                                selection.append(" OR ")
                            }
                            selection.append("_id")
                            selection.append("=?")
                        }
                        // The parentheses keep the OR chain together. Without them AND
                        // would bind only to the last id test. For two ids the
                        // selection reads "(_id=? OR _id=?) AND date_modified BETWEEN
                        // date_added - 60 AND date_added + 60 ", so only rows modified
                        // within 60 seconds of being added are returned.
                        val fullSelection = selection.insert(0, "(").append(")").append(" AND ")
                            .append("date_modified BETWEEN date_added - 60 AND date_added + 60 ")
                        // There is one argument per "?" placeholder, in the same order
                        // as the ids were collected.
                        val selectionArgs = detectedTrackUriPathSegmentList.toTypedArray()
                        var cursor: Cursor? = null
                        try {
                            cursor = context.contentResolver.query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                jobService.projection, fullSelection.toString(), selectionArgs,
                                "date_added COLLATE NOCASE DESC"
                            )
                            // A null cursor yields an empty list. A SecurityException
                            // or SQLException keeps any rows read before it, and the
                            // cursor is closed in every case.
                            if (cursor != null) {
                                // Only the first new video found is passed on to the service.
                                var firstHandled = false
                                while (cursor.moveToNext()) {
                                    cursor.getString(cursor.getColumnIndex("_id"))
                                    val displayName = cursor.getString(cursor.getColumnIndex("_display_name"))
                                    val fileSize = cursor.getLong(cursor.getColumnIndex("_size"))
                                    val duration = cursor.getLong(cursor.getColumnIndex("duration"))
                                    val data = cursor.getString(cursor.getColumnIndex("_data"))
                                    if (displayName != null) {
                                        newVideoRecordList.add(VideoRecord(0, displayName, null, 0, 0L, fileSize, duration, 0L))
                                        if (!firstHandled) {
                                            NewVideoJobService.saveLastDownloadedPath(data!!)
                                            firstHandled = true
                                        }
                                    }
                                }
                            }
                        } catch (e: SecurityException) {
                            LogHelper.error(
                                tag,
                                " Security exception occurred while executing getNewVideoRecordsToBeAdded()",
                                e
                            )
                        } catch (e: SQLException) {
                            LogHelper.error(
                                tag,
                                " SQLException occurred while executing getNewVideoRecordsToBeAdded()",
                                e
                            )
                        } finally {
                            if (cursor != null && !cursor.isClosed) {
                                cursor.close()
                            }
                        }
                        newVideoRecordList
                    }
                    var newVideoRecords: List<VideoRecord> = emptyList()
                    // This blocks the current thread until the insert returns. The
                    // result is read only after runBlocking completes.
                    runBlocking {
                        newVideoRecords = jobService.insertNewVideoRecords(videoRecordDao, newVideoTrackObjList)
                    }
                    // The notification and the analytics event are produced only when
                    // the insert returned at least one record.
                    if (!newVideoRecords.isEmpty()) {
                        val newVideoRecord = newVideoRecords
                        // If the preference stored under this key is false, no
                        // notification is posted, but the event is still logged.
                        if (b_2.tinyDB.preferences.getBoolean(context.getString(2131886700), true)) {
                            val notificationTag = NewVideoNotificationHelper.TAG
                            LogHelper.info(
                                notificationTag,
                                "showNewVideoNotification() :: newVideoRecordList : $newVideoRecord"
                            )
                            val videoIdList = ArrayList<String>()
                            val videoNames = StringBuilder()
                            for (record in newVideoRecord) {
                                if (videoNames.length > 0) {
                                    videoNames.append(", ")
                                }
                                videoIdList.add(record.id.toString())
                                videoNames.append(record.title)
                            }
                            // The name and id lists are reset here, before they are
                            // read back, so a hidden notification's old entries are
                            // never merged in.
                            if (!NewVideoNotificationHelper.hasActiveNotification(context)) {
                                b_2.tinyDB.putString("latestVideoNameList", "")
                            }
                            val latestVideoNames =
                                b_2.tinyDB.preferences.getString("latestVideoNameList", "")
                            if (!TextUtils.isEmpty(latestVideoNames)) {
                                videoNames.append(", ")
                                videoNames.append(latestVideoNames)
                            }
                            // When no notification is showing, both the stored names
                            // and the stored ids start over. The new notification then
                            // lists only this run's videos. While one is visible, the
                            // new entries are put in front of the earlier ones.
                            if (!NewVideoNotificationHelper.hasActiveNotification(context)) {
                                val clearedIdList = ArrayList<String>()
                                val tinyDB = b_2.tinyDB
                                tinyDB.preferences.edit()
                                    .putString(
                                        "latestVideoIdList",
                                        TextUtils.join("\u201a\u2017\u201a", clearedIdList.toTypedArray())
                                    ).apply()
                            }
                            // An empty stored string splits into an empty array, so a
                            // cleared list adds no ids here.
                            val previousIdList = ArrayList(
                                Arrays.asList(
                                    *TextUtils.split(
                                        b_2.tinyDB.preferences.getString("latestVideoIdList", ""),
                                        "\u201a\u2017\u201a"
                                    )
                                )
                            )
                            if (!previousIdList.isEmpty()) {
                                videoIdList.addAll(previousIdList)
                            }
                            val idTinyDB = b_2.tinyDB
                            idTinyDB.preferences.edit()
                                .putString(
                                    "latestVideoIdList",
                                    TextUtils.join("\u201a\u2017\u201a", videoIdList.toTypedArray())
                                ).apply()
                            val names = videoNames.toString()
                            b_2.tinyDB.putString("latestVideoNameList", names)
                            // The count includes ids carried over from a visible
                            // notification. If one video is already shown and two are
                            // new, the title starts with 3.
                            val videoCount = videoIdList.size
                            val manager = context.getSystemService("notification") as NotificationManager
                            val tabKey = context.getString(2131886343)
                            var selectedTab: String? = context.getString(2131886557)
                            val storedTab = b_2.tinyDB.preferences.getString(tabKey, selectedTab)
                            if (storedTab !== "") {
                                selectedTab = storedTab
                            }
                            // The tab position is 0 only when the selected tab equals
                            // this one string, and 1 for every other value.
                            val tabPosition = if (selectedTab!! != context.getString(2131886587)) 1 else 0
                            val intent = Intent(context, HomeActivity::class.java)
                            intent.putExtra("tab_position", tabPosition)
                            intent.putExtra("launch_entry", "notification")
                            intent.flags = 67108864
                            val activity = PendingIntent.getActivity(context, 201, intent, 201326592)
                            val importance: Int
                            if (NewVideoNotificationHelper.isSnoozed) {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationImportance() :: new video notifications are snoozed"
                                )
                                importance = 2
                            } else if (NewVideoNotificationHelper.hasActiveNotification(context)) {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationImportance() :: already notification is visible"
                                )
                                importance = 3
                            } else {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationImportance() :: notification is NOT visible already"
                                )
                                importance = 4
                            }
                            // Importance 2 maps to the low channel, 3 to the default
                            // channel, and anything else to the high channel. Each
                            // importance therefore always has its own channel id.
                            val channelId = if (importance != 2) {
                                if (importance != 3) {
                                    "new_media_notification_high_channel"
                                } else {
                                    "new_media_notification_default_channel"
                                }
                            } else {
                                "new_media_notification_low_channel"
                            }
                            // A channel is created only on API 26 and above, and only
                            // when its id is missing. An existing channel keeps the
                            // importance it was created with.
                            if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationChannelId() :: notification importance :  $importance"
                                )
                                manager.createNotificationChannel(
                                    NotificationChannel(channelId, context.getString(2131886487), importance)
                                )
                            }
                            // The priority follows the same snoozed / visible /
                            // not-visible order as the importance. Devices below API
                            // 26 use the priority instead of a channel.
                            val priority: Int
                            if (NewVideoNotificationHelper.isSnoozed) {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationPriority() :: new video notifications are snoozed"
                                )
                                priority = -1
                            } else if (NewVideoNotificationHelper.hasActiveNotification(context)) {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationPriority() :: already notification is visible"
                                )
                                priority = 0
                            } else {
                                LogHelper.info(
                                    notificationTag,
                                    "getNewVideoNotificationPriority() :: notification is NOT visible already"
                                )
                                priority = 1
                            }
                            val notificationBuilder = NotificationCompat.Builder(context, channelId)
                            notificationBuilder.setAutoCancel(true)
                            notificationBuilder.setSmallIcon(2131231258)
                            notificationBuilder.setContentTitle(videoCount.toString() + " " + context.getString(2131886486))
                            notificationBuilder.setContentText(videoNames.toString())
                            notificationBuilder.setPriority(priority)
                            notificationBuilder.setContentIntent(activity)
                            notificationBuilder.setColor(context.getColor(2131099740))
                            val dismissIntent = Intent(context, NotificationDismissReceiver::class.java)
                            dismissIntent.putExtra("notification_id", 1114)
                            notificationBuilder.setDeleteIntent(
                                PendingIntent.getBroadcast(context.applicationContext, 1114, dismissIntent, 67108864)
                            )
                            val notification = notificationBuilder.build()
                            // The fixed id replaces any earlier new-video notification
                            // instead of adding a second one. The dismiss intent
                            // carries the same id.
                            manager.notify(1114, notification)
                            LogHelper.info(notificationTag, "showNewVideoNotification() :: New video notified ")
                        }
                        EventManager.trackEvent(
                            "new_video_notification_shown",
                            EventManager.countParams(newVideoRecords.size)
                        )
                        LogHelper.info(
                            tag,
                            "onStartJob :: found " + newVideoRecords.size + " new video. sending events for them!"
                        )
                    } else {
                        LogHelper.info(
                            tag,
                            "onStartJob ::newVideoTrackObjList.size : " + newVideoRecords.size + "."
                        )
                    }
                }
            } else {
                LogHelper.warn(
                    tag,
                    "detectNewVideoFromJobParams() :: too many URIs : "
                )
            }
        }
        // The job is finished on every path, including a null params. False means the
        // job is not rescheduled by the system.
        jobService.jobFinished(params, false)
    }
}
