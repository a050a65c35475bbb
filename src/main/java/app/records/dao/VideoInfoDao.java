/*
 * Looks up and saves a video's resume position in video_info, finding the row by title, duration
 * and file size together. findVideoInfo runs one query and maps the first row into a VideoInfo.
 * upsertVideoInfo updates that row's last_played_loc and inserts a row when the update changed
 * nothing.
 */
package app.records.dao;

import android.database.Cursor;
import java.io.IOException;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import entity.VideoInfo;

/** Room's DAO for video_info, in the form the compiler writes it. */
public final class VideoInfoDao {
    public final RoomDatabase __db;

    public VideoInfoDao(RoomDatabase db) {
        this.__db = db;
    }

    /** SQL's = never matches NULL, so a null title finds no row and the method returns null. */
    public VideoInfo findVideoInfo(long duration, long fileSize, String title) {
        // The query object comes from Room's shared pool with room for three arguments, so it must
        // be released, which the finally block below does.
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
            // Each index lookup throws when the result lacks the column, before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fileSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_size");
            int lastPlayedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_played_loc");
            // No matching row gives null, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) return null;
            // The title can come back as SQL NULL and is mapped to null, while the numeric columns
            // are read straight as longs.
            return new VideoInfo(cursor.getLong(idIndex), cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex),
                    cursor.getLong(durationIndex), cursor.getLong(fileSizeIndex), cursor.getLong(lastPlayedIndex));
        } finally {
            // The cursor and the query are released even when reading a column throws.
            cursor.close();
            query.release();
        }
    }

    /**
     * Stores where playback of the video stopped: its row (by title, duration and size) gets the
     * position, or a row is added when there is none.
     */
    public void upsertVideoInfo(VideoInfo info) {
        __db.assertNotSuspendingTransaction();
        // The update and the insert run in one transaction, so they are committed together or not
        // at all.
        __db.beginTransaction();
        try {
            SupportSQLiteStatement update = __db.compileStatement(
                    "UPDATE video_info SET last_played_loc = ? WHERE title = ? AND duration = ? AND file_size = ?");
            try {
                update.bindLong(1, info.lastPlayedLocation);
                if (info.title == null) {
                    update.bindNull(2);
                } else {
                    update.bindString(2, info.title);
                }
                update.bindLong(3, info.duration);
                update.bindLong(4, info.fileSize);
                // executeUpdateDelete returns the number of rows changed. A result of 0 means no
                // row has this title, duration and size, so a row is inserted with the same
                // values.
                if (update.executeUpdateDelete() == 0) {
                    SupportSQLiteStatement insert = __db.compileStatement(
                            "INSERT INTO video_info (title, duration, file_size, last_played_loc) VALUES (?, ?, ?, ?)");
                    try {
                        if (info.title == null) {
                            insert.bindNull(1);
                        } else {
                            insert.bindString(1, info.title);
                        }
                        insert.bindLong(2, info.duration);
                        insert.bindLong(3, info.fileSize);
                        insert.bindLong(4, info.lastPlayedLocation);
                        insert.executeInsert();
                    } finally {
                        closeStatement(insert);
                    }
                }
            } finally {
                closeStatement(update);
            }
            // This line is reached only when nothing above threw. Without it, endTransaction rolls
            // back both the update and the insert.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * An IOException from close is dropped, so it cannot replace the outcome of the statement.
     */
    private static void closeStatement(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
        }
    }
}
