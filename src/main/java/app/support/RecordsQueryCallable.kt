package app.support

import androidx.room.RoomSQLiteQuery
import app.records.dao.VideoRecordDao
import java.util.concurrent.Callable

/** Runs a one-column query of video_records and returns its text values; the query is released when the LiveData drops it. */
class RecordsQueryCallable(private val dao: VideoRecordDao, private val query: RoomSQLiteQuery) : Callable<List<String>?> {
    override fun call(): List<String> {
        val cursor = dao.__db.query(query)
        try {
            val values = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                // A NULL value (a record without a title) is left out.
                if (!cursor.isNull(0)) values.add(cursor.getString(0))
            }
            return values
        } finally {
            cursor.close()
        }
    }

    protected fun finalize() {
        query.release()
    }
}
