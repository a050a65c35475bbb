/*
 * Room database exposing the video record and video info DAOs; getInstance builds one shared
 * instance named pi_video_player on its first call, using double-checked locking on writeLock.
 */
package com.lantarix.pivideoplayer.database.local;

import android.content.Context;

import androidx.room.Room;

import app.records.dao.VideoRecordDao;
import app.records.dao.VideoInfoDao;

import androidx.room.RoomDatabase;

public abstract class DatabaseService extends RoomDatabase {

    public abstract VideoRecordDao videoRecordDao();

    public abstract VideoInfoDao videoInfoDao();

    public static volatile DatabaseService instance;

    public static final Object writeLock = new Object();

    /** The one "pi_video_player" database of the app, built on first use. */
    public static DatabaseService getInstance(Context context) {
        DatabaseService db = instance;
        if (db == null) {
            synchronized (writeLock) {
                // Re-read under the lock so a thread that lost the race returns the winner's
                // instance instead of building a second one.
                db = instance;
                if (db == null) {
                    db = Room.databaseBuilder(context.getApplicationContext(), DatabaseService.class, "pi_video_player").build();
                    instance = db;
                }
            }
        }
        return db;
    }

}
