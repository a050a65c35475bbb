/*
 * Room implementation of DatabaseService: it defines the video_info and video_records schema,
 * clears both tables on request and creates each DAO lazily, once per database object. Room calls
 * createOpenHelper and createInvalidationTracker while building the database. The helper runs
 * createAllTables on a new file and onOpen on every open, and onOpen hands the connection to the
 * tracker. Both DAO getters lock on this object.
 */
package com.lantarix.pivideoplayer.database.local;

import androidx.room.RoomOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.records.dao.VideoRecordDao;
import app.records.dao.VideoInfoDao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseService_Impl extends DatabaseService {
    public volatile VideoInfoDao videoInfoDao;
    public volatile VideoRecordDao videoRecordDao;

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // The tracker watches these two tables; the two empty maps mean no shadow tables and no
        // views.
        return new InvalidationTracker(this, hashMap, hashMap2, "video_info", "video_records");
    }

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper databaseCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `duration` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `last_played_loc` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `file_size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `last_played` INTEGER NOT NULL, `times_played` INTEGER NOT NULL, `subtitle_path` TEXT, `selected_audio_id` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash. On each open RoomOpenHelper compares it with the
                // first hash passed below, so both strings must change together with the schema,
                // or opening an existing file fails.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58cf2c790f98c648b25076673a332869')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used when Room recreates the schema destructively; createAllTables then runs
                // again.
                db.execSQL("DROP TABLE IF EXISTS `video_info`");
                db.execSQL("DROP TABLE IF EXISTS `video_records`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Runs on every open: it stores the connection on RoomDatabase, then lets the
                // invalidation tracker set itself up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "58cf2c790f98c648b25076673a332869", "eb7f3f2ae445501d35a626c2d3e56343");
        Context context = config.context;
        // The two false flags keep the file out of the no-backup directory and forbid data loss
        // during corruption recovery.
        SupportSQLiteOpenHelper.Configuration delayedVisibilityController = new SupportSQLiteOpenHelper.Configuration(context, config.name, databaseCallback, false, false);
        return config.sqliteOpenHelperFactory.create(delayedVisibilityController);
    }

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed, since the deletes and
        // VACUUM block.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `video_info`");
            db.execSQL("DELETE FROM `video_records`");
            super.setTransactionSuccessful();
        } finally {
            // After the transaction closes, a full WAL checkpoint moves the deletions into the
            // main file and VACUUM shrinks it. VACUUM fails inside a transaction, so it is skipped
            // while the caller still holds an outer one.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAOs map to empty lists: neither needs a type converter.
        HashMap hashMap = new HashMap();
        Class<VideoInfoDao> cls = VideoInfoDao.class;
        List list = Collections.EMPTY_LIST;
        hashMap.put(cls, list);
        hashMap.put(VideoRecordDao.class, list);
        return hashMap;
    }

    @Override // com.lantarix.pivideoplayer.database.local.DatabaseService
    public final VideoInfoDao videoInfoDao() {
        VideoInfoDao sharedUtilities;
        // Lock-free fast path; because the field is volatile, a DAO stored under the lock is seen
        // fully built.
        if (this.videoInfoDao != null) {
            return this.videoInfoDao;
        }
        synchronized (this) {
            // Second check under the lock, so racing first calls still create only one
            // VideoInfoDao.
            if (this.videoInfoDao == null) {
                VideoInfoDao sharedUtilities2 = new VideoInfoDao(this);
                this.videoInfoDao = sharedUtilities2;
            }
            sharedUtilities = this.videoInfoDao;
        }
        return sharedUtilities;
    }

    @Override // com.lantarix.pivideoplayer.database.local.DatabaseService
    public final VideoRecordDao videoRecordDao() {
        VideoRecordDao appConfig;
        if (this.videoRecordDao != null) {
            return this.videoRecordDao;
        }
        synchronized (this) {
            // Same double-checked creation for VideoRecordDao, on the same monitor as
            // videoInfoDao().
            if (this.videoRecordDao == null) {
                this.videoRecordDao = new VideoRecordDao(this);
            }
            appConfig = this.videoRecordDao;
        }
        return appConfig;
    }
}
