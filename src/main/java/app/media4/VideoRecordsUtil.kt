package app.media4

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.RoomSQLiteQuery
import app.media.tracks.VideoMetaData
import app.support.RecordsQueryCallable
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.helpers.getAppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pi.logger.LogHelper
import app.model.MediaItem
import java.util.concurrent.atomic.AtomicLong

object VideoRecordsUtil {

    private val TAG = LogHelper.toLogTag("VideoRecordsUtil")

    /**
     * Keys ("fileSize#duration#title") of every video that has been played
     * at least once, refreshed whenever the video_records table changes.
     */
    val recentlyWatchedLiveData: LiveData<List<String>>

    /**
     * Number of videos in the current snapshot whose key is not in
     * [playedKeys]. Recomputed by [launchPlayCountSync].
     */
    val playedCount = MutableLiveData(0)

    /** Cached set of "fileSize#duration#title" keys. */
    val playedKeys = HashSet<String>()

    val recordDao = DatabaseService.getInstance(getAppContext()).videoRecordDao()

    /** Monotonic counter used to discard stale refresh results. */
    private val requestCounter = AtomicLong()

    /** Builds [recentlyWatchedLiveData] on top of the video_records table. */
    init {
        val query = RoomSQLiteQuery.acquire(
            "select file_size || '#' || duration || '#' || title from video_records " + "where times_played > 0", 0
        )
        // The LiveData re-runs the query whenever Room reports the video_records table
        // invalidated.
        recentlyWatchedLiveData = recordDao.__db.invalidationTracker.createLiveData(
            arrayOf("video_records"), RecordsQueryCallable(recordDao, query)
        )
    }

    /**
     * Recomputes [playedCount] asynchronously from the latest snapshot of
     * the video database.
     */
    fun launchPlayCountSync() {
        // The id is taken before launching, so only the most recent call can publish its count.
        val requestId = requestCounter.incrementAndGet()

        GlobalScope.launch {
            // With no snapshot yet, nothing is computed and playedCount keeps its last value.
            val snapshot = VideoFileRemover.database ?: return@launch
            val videos = snapshot.videos

            var computedCount = 0
            synchronized(playedKeys) {
                for (video in videos) {
                    val key = keyOf(video)
                    if (!playedKeys.contains(key)) {
                        computedCount++
                    }
                }
            }

            val finalCount = computedCount
            withContext(Dispatchers.Main) {
                // Final validity check: drop result if a newer request started
                // or the underlying snapshot was replaced/updated.
                val confirmedSnapshot = VideoFileRemover.database
                // The last check also drops counts from a snapshot older than changeVersion, so
                // counts taken before onVideosChanged never show.
                if (requestId != requestCounter.get() || confirmedSnapshot == null || confirmedSnapshot.version != snapshot.version || snapshot.version < changeVersion) return@withContext

                playedCount.postValue(finalCount)
            }
        }
    }

    /** Snapshot version set by [onVideosChanged]; counts from older snapshots are not published. */
    private var changeVersion = 0L

    /** Set once [MediaListener] has loaded the played keys; snapshots then recount [playedCount]. */
    @Volatile
    var refreshPending = false

    /**
     * Moves [changeVersion] past the current snapshot and refreshes the
     * key cache for [videos] in the background.
     */
    fun onVideosChanged(videos: List<MediaItem>) {
        // Example: current snapshot version 4 sets changeVersion to 5, so counts from version 4
        // are dropped until a snapshot of version 5 or later exists. With no snapshot, it becomes
        // 1.
        changeVersion = (VideoFileRemover.database?.version ?: 0L) + 1L
        runInBackground { refreshKeyCacheNow(videos) }
    }

    /** Canonical key form: "fileSize#duration#trimmedTitle" */
    fun keyOf(metaData: VideoMetaData): String {
        // Example: size 1048576, duration 60000, title " Clip " gives "1048576#60000#Clip"; the
        // title is trimmed first.
        return metaData.size.toString() + "#" + metaData.duration + "#" + metaData.title.trim()
    }

    /** Overload for MediaItem. */
    fun keyOf(video: MediaItem): String {
        return video.size.toString() + "#" + video.duration + "#" + video.title.trim()
    }

    /**
     * Returns the saved subtitle path for the video, or an empty string.
     */
    fun getSubtitlePath(metaData: VideoMetaData): String {
        val requestedKey = keyOf(metaData)
        val query = RoomSQLiteQuery.acquire(
            "select subtitle_path from video_records where file_size || '#' || duration || '#' || title = ?", 1
        )
        query.bindString(1, requestedKey)
        val db = recordDao.__db
        // Throws if called on the main thread, unless the database allows main-thread queries.
        db.assertNotMainThread()
        val cursor = db.query(query)
        val value: String?
        try {
            // No matching row and a NULL subtitle_path both end up as "".
            value = if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
        } finally {
            // The cursor is closed and the query released even if reading throws.
            cursor.close()
            query.release()
        }
        return value ?: ""
    }

    /**
     * Reloads [playedKeys] from video_records after [videos] changed, then recounts the videos
     * not played yet.
     */
    private fun refreshKeyCacheNow(videos: List<MediaItem>) {
        LogHelper.logInfo(TAG, "refreshKeyCacheNow() :: ${videos.size} videos changed")
        val query = RoomSQLiteQuery.acquire(
            "select file_size || '#' || duration || '#' || title from video_records where times_played > 0", 0
        )
        val keys = RecordsQueryCallable(recordDao, query).call()
        query.release()
        synchronized(playedKeys) {
            playedKeys.clear()
            playedKeys.addAll(keys)
        }
        launchPlayCountSync()
    }

    /** Runs [clear] (a history-clearing statement) off the main thread. */
    fun clearRecords(clear: () -> Unit) {
        runInBackground(clear)
    }

    /** Fire-and-forget on the IO dispatcher. */
    fun runInBackground(action: () -> Unit) {
        // No scope owns the job, so nothing cancels it before action returns.
        GlobalScope.launch(
            Dispatchers.IO
        ) { action.invoke() }
    }
}
