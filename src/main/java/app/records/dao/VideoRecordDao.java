package app.records.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import entity.VideoRecord;
import java.io.IOException;
import java.util.List;

/** Room's DAO for video_records, in the form the compiler writes it: the database and its statements. */
public final class VideoRecordDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<VideoRecord> insertionAdapter;
    /** Clears the watch history: every record loses its last-played time. */
    public final SharedSQLiteStatement statementCache;
    /** Saves the selected audio track (1) of the video with the key (2). */
    public final SharedSQLiteStatement updateStatement;

    public VideoRecordDao(RoomDatabase db) {
        this.__db = db;
        this.insertionAdapter = new EntityInsertionAdapter<VideoRecord>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR IGNORE INTO `video_records` (`id`,`title`,`file_size`,`duration`,`last_played`,"
                        + "`times_played`,`subtitle_path`,`selected_audio_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, VideoRecord entity) {
                statement.bindLong(1, entity.id);
                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }
                statement.bindLong(3, entity.fileSize);
                statement.bindLong(4, entity.duration);
                statement.bindLong(5, entity.lastPlayed);
                statement.bindLong(6, entity.timesPlayed);
                if (entity.subtitlePath == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.subtitlePath);
                }
                statement.bindLong(8, entity.selectedAudioId);
            }
        };
        this.statementCache = new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return "update video_records set last_played = 0 where last_played > 0";
            }
        };
        this.updateStatement = new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return "update video_records set selected_audio_id = ? where file_size || '#' || duration || '#' || title = ?";
            }
        };
    }

    /** Adds the records; a record whose id is taken is skipped. Returns the new row ids (-1 when skipped). */
    public List<Long> insertAll(List<VideoRecord> records) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            List<Long> ids = insertionAdapter.insertAndReturnIdsList(records);
            __db.setTransactionSuccessful();
            return ids;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Records that the video was played now: its record gets the time and one more play, or a
     * record is added with one play (no subtitle, audio id 99 = the default track).
     */
    public void recordPlayback(String title, long fileSize, long duration) {
        long now = System.currentTimeMillis();
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            SupportSQLiteStatement update = __db.compileStatement(
                    "update video_records set last_played = ?, times_played = times_played + 1 where title = ? and file_size = ? and duration = ?");
            int changed;
            try {
                update.bindLong(1, now);
                if (title == null) {
                    update.bindNull(2);
                } else {
                    update.bindString(2, title);
                }
                update.bindLong(3, fileSize);
                update.bindLong(4, duration);
                changed = update.executeUpdateDelete();
            } finally {
                closeStatement(update);
            }
            if (changed == 0) {
                VideoRecord record = new VideoRecord(1, title, "", 99, 0L, fileSize, duration, now);
                insertionAdapter.insert(record);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /** Saves the subtitle file (1) of the video with the key (2), as getSubtitlePath reads it. */
    public void updateSubtitlePath(String subtitlePath, String key) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            SupportSQLiteStatement update = __db.compileStatement(
                    "update video_records set subtitle_path = ? where file_size || '#' || duration || '#' || title = ?");
            try {
                update.bindString(1, subtitlePath);
                update.bindString(2, key);
                update.executeUpdateDelete();
            } finally {
                closeStatement(update);
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private static void closeStatement(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
            // nothing more can be done with a statement that failed to close
        }
    }
}
