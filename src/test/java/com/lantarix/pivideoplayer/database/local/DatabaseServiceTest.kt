package com.lantarix.pivideoplayer.database.local

import android.app.Application
import androidx.room.RoomSQLiteQuery
import androidx.test.core.app.ApplicationProvider
import app.support.RecordsQueryCallable
import entity.VideoRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/** The "pi_video_player" database: one shared instance whose video_records keep and clear the watch history. */
@RunWith(RobolectricTestRunner::class)
// VideoApplication does not build yet; the lead removes this once it does.
class DatabaseServiceTest {

    @Test
    fun recordsAreKeptAndTheHistoryCleared() {
        // Room refuses the main thread, as the app's own callers do.
        Executors.newSingleThreadExecutor().submit { keepAndClear() }.get()
    }

    private fun keepAndClear() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val db = DatabaseService.getInstance(app)
        assertSame(db, DatabaseService.getInstance(app))
        val dao = db.videoRecordDao()
        dao.insertAll(listOf(VideoRecord(2, "a.mp4", null, -1, 0, 100, 5000, 1234), VideoRecord(0, "b.mp4", null, -1, 0, 200, 6000, 0)))
        val history = "select file_size || '#' || duration || '#' || title from video_records where last_played > 0"

        assertEquals(listOf("100#5000#a.mp4"), RecordsQueryCallable(dao, RoomSQLiteQuery.acquire(history, 0)).call())

        val clear = dao.statementCache.acquire()
        assertEquals(1, clear.executeUpdateDelete())
        dao.statementCache.release(clear)
        assertEquals(emptyList<String>(), RecordsQueryCallable(dao, RoomSQLiteQuery.acquire(history, 0)).call())
    }
}
