/*
 * Tracks a background-playback session through three shared fields and reports its lifecycle to
 * EventManager, resolves a content or file Uri to a filesystem path, and builds a LiveData of
 * recently played videos. recordActivation stores a PendingActivation, reportSessionStarted turns
 * it into an ActiveSession and logs the start, and reportSessionEnded (directly or through
 * endSessionIfActive) folds in the last running interval, logs the end with a duration bucket and
 * clears the state. getFilePathFromUri picks a branch by document provider authority or Uri scheme
 * and sends every database lookup through queryDataColumn. getRecentVideos joins a Room query on
 * video_records and the library snapshot stream into one MediatorLiveData.
 */
package app.playback.util

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.lifecycle.MediatorLiveData
import androidx.room.RoomSQLiteQuery
import kotlin.jvm.internal.Ref
import app.analytics.EventManager
import metrics.Buckets
import app.session.PendingActivation
import app.session.ActiveSession
import app.session.SessionEndReason
import app.model.MediaItem
import app.video.data.VideoFileRemover
import app.video.data.CallbackObserverAdapter
import app.video.data.ListResultHandler
import app.support.RecordsQueryCallable
import app.media4.VideoRecordsUtil
import java.util.regex.Pattern

object MediaHelper {

    /**
     * Set by recordActivation and consumed by reportSessionStarted; every call to
     * reportSessionEnded clears it, whether or not a session was running.
     */
    @Volatile
    @JvmField
    var pendingActivation: PendingActivation? = null

    /**
     * Non-null only between reportSessionStarted and reportSessionEnded; at most one session
     * exists, since reportSessionStarted returns early while this is set.
     */
    @Volatile
    @JvmField
    var activeSession: ActiveSession? = null

    /**
     * Survives a session end with PLAYER_REOPENED; any other end reason clears it, and each
     * recordActivation overwrites it.
     */
    @Volatile
    @JvmField
    var lastActivationSource: String? = null

    /**
     * Looks up each snapshot key in VideoFileRemover.database.byKey, keeps snapshot order and
     * drops keys with no match. Nothing happens while the snapshot is null or source() returns
     * false. If the database becomes null during the loop, the remaining lookups use an empty map,
     * so those keys are dropped.
     */
    @JvmStatic
    fun publishFilteredSnapshot(
        snapshot: Ref.ObjectRef<List<String>?>,
        source: () -> Boolean,
        target: MediatorLiveData<List<MediaItem>>
    ) {
        val keys = snapshot.element
        if (keys != null && source()) {
            val items = ArrayList<MediaItem>()
            for (key in keys) {
                val current = VideoFileRemover.database
                val item = (if (current != null) current.byKey else emptyMap<String, MediaItem>()).get(key)
                if (item != null) {
                    items.add(item)
                }
            }
            // List equality compares contents, so observers are not notified when the rebuilt list
            // holds the same items; setValue must run on the main thread.
            if (items != target.getValue()) {
                target.setValue(items)
            }
        }
    }

    @JvmStatic
    fun reportSessionEnded(reason: SessionEndReason) {
        // The ended flag keeps one session from being logged twice even if it is still referenced.
        val session = activeSession
        if (session != null && !session.ended) {
            val startTime = session.resumedAt
            // A resumedAt of 0 means no interval is running. Example: resumedAt 10_000, now 70_000
            // and accumulatedMs 5_000 give 65_000, and resumedAt is reset to 0.
            if (startTime > 0L) {
                val now = SystemClock.elapsedRealtime()
                val previousAccumulatedMs = session.accumulatedMs
                session.accumulatedMs = (now - startTime) + previousAccumulatedMs
                session.resumedAt = 0L
            }

            session.ended = true

            val accumulatedMs = session.accumulatedMs
            // Each bucket's upper bound is exclusive: 65_000 ms falls in 30s-2m, exactly 30_000 ms
            // also falls in 30s-2m, and 1_800_000 ms or more is 30m+.
            val durationBucket = when {
                accumulatedMs < 30_000L -> "0-30s"
                accumulatedMs < 120_000L -> "30s-2m"
                accumulatedMs < 300_000L -> "2-5m"
                accumulatedMs < 900_000L -> "5-15m"
                accumulatedMs < 1_800_000L -> "15-30m"
                else -> "30m+"
            }

            EventManager.logEvent(
                "bg_playback_ended",
                mapOf(
                    "end_reason" to reason.value,
                    "session_duration_bucket" to durationBucket,
                )
            )
            activeSession = null
        }

        // Runs even when no session was active, discarding an activation that never started.
        pendingActivation = null
        if (reason != SessionEndReason.PLAYER_REOPENED) {
            lastActivationSource = null
        }
    }

    /**
     * Returns without calling reportSessionEnded when there is neither a session nor a pending
     * activation, so lastActivationSource is left as it is.
     */
    @JvmStatic
    fun endSessionIfActive(reason: SessionEndReason) {
        if (activeSession == null && pendingActivation == null) {
            return
        }
        reportSessionEnded(reason)
    }

    /**
     * Returns the _data column of the first matched row, or null when the cursor is null or empty
     * or when any exception is thrown, including a missing _data column from
     * getColumnIndexOrThrow. The finally block closes the cursor on every path, the early return
     * included.
     */
    @JvmStatic
    fun queryDataColumn(
        context: Context,
        uriToProcess: Uri,
        whereClause: String?,
        whereArgs: Array<String>?
    ): String? {
        val projection = arrayOf("_data")
        var contentResolverCursor: Cursor? = null
        try {
            contentResolverCursor =
                context.getContentResolver()
                    .query(uriToProcess, projection, whereClause, whereArgs, null)
            if (contentResolverCursor != null && contentResolverCursor.moveToFirst()) {
                val columnValue =
                    contentResolverCursor.getString(contentResolverCursor.getColumnIndexOrThrow("_data"))
                return columnValue
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            contentResolverCursor?.close()
        }
        return null
    }

    @JvmStatic
    fun getFilePathFromUri(uri: Uri, context: Context): String {
        var path: String? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.getAuthority()) {
                val documentIdStr = DocumentsContract.getDocumentId(uri)
                // Splits the document id on every colon; for example "primary:Movies/clip.mp4"
                // gives ["primary", "Movies/clip.mp4"], and only the first two pieces are used
                // below.
                val delimiter = Pattern.compile(":")
                val matcher = delimiter.matcher(documentIdStr)
                val splitStrings = if (matcher.find()) {
                    val itemList = ArrayList<String>(10)
                    var startIndex = 0
                    do {
                        itemList.add(documentIdStr.subSequence(startIndex, matcher.start()).toString())
                        startIndex = matcher.end()
                    } while (matcher.find())

                    itemList.add(
                        documentIdStr.subSequence(
                            startIndex,
                            documentIdStr.length
                        ).toString()
                    )
                    itemList

                } else {
                    listOf(documentIdStr.toString())
                }
                val resultArray = splitStrings.toTypedArray()

                // Only the primary volume is mapped; any other volume id leaves path null, which
                // ends in the storage-root result.
                if ("primary".equals(resultArray[0], ignoreCase = true)) {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + resultArray[1]
                }
            } else if ("com.android.providers.downloads.documents" == uri.getAuthority()) {
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = Uri.parse("content://downloads/public_downloads")
                // A download id that is not a number is never passed to withAppendedId, and path
                // stays null.
                val numericId = id.toLongOrNull()
                if (numericId != null) {
                    val downloadUri = ContentUris.withAppendedId(contentUri, numericId)
                    path = queryDataColumn(context, downloadUri, null, null)
                }
            } else if ("com.android.providers.media.documents" == uri.getAuthority()) {
                // The media document id is split the same way; for example "video:42" gives the
                // type "video" and the row id "42" used as the _id argument.
                val columnDisplayName = DocumentsContract.getDocumentId(uri)
                val delim = Pattern.compile(":")
                val mat = delim.matcher(columnDisplayName)

                val itemList = if (mat.find()) {
                    val newItems = mutableListOf<String>()
                    var startIndex = 0
                    do {
                        val itemToAdd = columnDisplayName
                            .subSequence(startIndex, mat.start())
                            .toString()

                        newItems.add(itemToAdd)

                        startIndex = mat.end()
                    } while (mat.find())

                    newItems.add(
                        columnDisplayName.subSequence(
                            startIndex,
                            columnDisplayName.length
                        ).toString()
                    )

                    newItems
                } else {
                    listOf(columnDisplayName.toString())
                }

                val parts = itemList.toTypedArray()
                val type = parts[0]

                var contentUri: Uri = Uri.EMPTY
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                path = queryDataColumn(
                    context,
                    contentUri,
                    "_id=?",
                    arrayOf(parts[1])
                )
            }
        } else if ("content".equals(uri.getScheme(), ignoreCase = true)) {
            // A content Uri that is not a document Uri is queried for _data directly, while a file
            // Uri yields its path with no lookup.
            path = queryDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.getScheme(), ignoreCase = true)) {
            path = uri.getPath()
        }

        if (path != null && !path.isEmpty()) {
            return path
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath()
    }

    @JvmStatic
    fun getRecentVideos(): MediatorLiveData<List<MediaItem>> {
        val videoRecordDao = VideoRecordsUtil.recordDao
        // Yields one string per played video, with file_size, duration and title joined by '#',
        // newest first; rows with last_played of 0 are left out, and the query has no bind
        // arguments, hence 0.
        val roomSQLiteQuery =
            RoomSQLiteQuery.acquire("select file_size || '#' || duration || '#' || title from video_records where last_played > 0 ORDER BY last_played DESC", 0)
        val __db = videoRecordDao.__db
        val tableNames = arrayOf("video_records")
        val recordQuery = RecordsQueryCallable(videoRecordDao, roomSQLiteQuery)

        // Room re-runs recordQuery whenever video_records is invalidated; false means the query
        // does not run inside a transaction.
        val liveData = __db.invalidationTracker.createLiveData(
            tableNames,
            false,
            recordQuery
        )

        // Each library snapshot is published with its videos.
        val publishedSnapshots = VideoFileRemover.fileDeleteStatus
        val publishedRef: () -> Boolean = { VideoFileRemover.database != null }
        // One holder is passed to both handlers, so both sources work on the same snapshot
        // reference.
        val snapshotRef = Ref.ObjectRef<List<String>?>()
        val mediator = MediatorLiveData<List<MediaItem>>()

        val filterRunnable = ListResultHandler(
            snapshotRef, publishedRef, mediator, 0
        )
        // The mediator observes its sources only while it has active observers of its own.
        mediator.addSource(liveData, CallbackObserverAdapter(filterRunnable, 0))

        val publishRunnable = ListResultHandler(
            snapshotRef, publishedRef, mediator, 1
        )

        mediator.addSource(publishedSnapshots, CallbackObserverAdapter(publishRunnable, 0))
        return mediator
    }

    @JvmStatic
    fun reportSessionStarted() {
        // Does nothing without a pending activation; while a session already runs it also returns
        // early and leaves the pending activation in place.
        val pending = pendingActivation ?: return
        if (activeSession != null) return

        // Both time arguments of the new session take this same elapsedRealtime value.
        val now = SystemClock.elapsedRealtime()
        activeSession = ActiveSession(
            now,
            now,
            pending.activationSource,
            pending.videoDuration,
            pending.elapsedBucket,
        )
        // Cleared so a second call cannot open another session from the same activation.
        pendingActivation = null

        EventManager.logEvent(
            "bg_playback_started",
            mapOf(
                "activation_source" to pending.activationSource,
                "video_duration" to pending.videoDuration,
                "elapsed_bucket" to pending.elapsedBucket,
            )
        )
    }

    @JvmStatic
    fun reportAdSuppressed(adPlacement: String, adType: String?) {
        // adType may be null and goes into the event map unchanged.
        EventManager.logEvent(
            "bg_playback_ad_suppressed",
            mapOf(
                "ad_placement" to adPlacement,
                "ad_type" to adType,
            ),
        )
    }

    @JvmStatic
    fun recordActivation(videoDurationSeconds: Long, elapsedMs: Long, activationSource: String) {
        val durationBucket = Buckets.durationBucket(videoDurationSeconds)
        // remembered_preference activations get the elapsed bucket NA; others bucket elapsedMs
        // against the video length converted to milliseconds, so 90 seconds becomes 90_000.
        val elapsedBucket = if (activationSource == "remembered_preference") {
            "NA"
        } else {
            Buckets.elapsedBucket(elapsedMs, videoDurationSeconds * 1000L)
        }
        pendingActivation = PendingActivation(
            activationSource,
            durationBucket,
            elapsedBucket,
        )
        lastActivationSource = activationSource
    }

}
