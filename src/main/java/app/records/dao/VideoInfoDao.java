package app.records.dao;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import entity.VideoInfo;

/** Room's DAO for video_info, in the form the compiler writes it. */
public final class VideoInfoDao {
    public final RoomDatabase __db;

    public VideoInfoDao(RoomDatabase db) {
        this.__db = db;
    }

    /** SQL's = never matches NULL, so a null title finds no row and the method returns null. */
    public VideoInfo findVideoInfo(long duration, long fileSize, String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM video_info WHERE video_info.title = ? AND video_info.duration = ? AND video_info.file_size = ? LIMIT 1", 3);
        if (title == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, title);
        }
        query.bindLong(2, duration);
        query.bindLong(3, fileSize);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = __db.query(query, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int lastPlayedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_played_loc");
            if (!cursor.moveToFirst()) return null;
            return new VideoInfo(cursor.getLong(idIndex), cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex),
                    cursor.getLong(durationIndex), cursor.getLong(fileSizeIndex), cursor.getLong(lastPlayedIndex));
        } finally {
            // The cursor and the query are released even when reading a column throws.
            cursor.close();
            query.release();
        }
    }
}
