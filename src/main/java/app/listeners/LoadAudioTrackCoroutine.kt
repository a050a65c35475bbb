package app.listeners

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.media4.VideoRecordsUtil
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Restores the audio track last selected for the current video, read from the `video_records`
 * table. Special values of the stored selection:
 *   - 99 (also used when no record exists) → leave the default selection
 *   - -1                                   → audio was disabled, restore that
 *   - anything else                        → select that audio track
 */
fun PlayerActivity.loadLastSelectedAudioTrack() {
    // This reads `videoList[currentWindow]` with no range check, so `currentWindow` must already
    // be a valid index.
    val recordKey: String? = VideoRecordsUtil.keyOf(videoList[currentWindow])
    val dao = VideoRecordsUtil.recordDao
    // A row matches only if the key equals size, duration and title joined by '#'. For example,
    // 1048576, 60000 and "clip" give "1048576#60000#clip".
    val query = RoomSQLiteQuery.acquire(
        "select selected_audio_id from video_records where file_size || '#' || duration || '#' || title = ?",
        1
    )
    if (recordKey == null) {
        // In SQL, `= NULL` is never true, so a null key finds no row and ends up as 99.
        query.bindNull(1)
    } else {
        query.bindString(1, recordKey)
    }
    // The query runs synchronously on the calling thread and blocks it until the cursor is read.
    val database: RoomDatabase = dao.__db
    database.assertNotSuspendingTransaction()
    val cursor = database.query(query)
    val selectedAudioId: Int? = try {
        // An empty result and a NULL column both become null here, and so are treated like "no
        // record".
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
    } finally {
        // The cursor is closed and the query released even if reading throws, pairing the earlier
        // `acquire`.
        cursor.close()
        query.release()
    }
    val lastSelectedAudio = selectedAudioId ?: 99
    LogHelper.logInfo(PlayerActivity.TAG, "loadLastSelectedAudioTrack() :: LastSelectedAudio = $lastSelectedAudio")
    if (lastSelectedAudio != 99) {
        if (lastSelectedAudio == -1) {
            // Track type 1 is the one this function restores. -1 turns that type off rather than
            // selecting an index.
            playerController?.disableTrackType(1)
        } else {
            playerController?.selectTrack(1, lastSelectedAudio)
        }
    }
}
