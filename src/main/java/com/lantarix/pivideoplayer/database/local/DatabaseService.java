package com.lantarix.pivideoplayer.database.local;

import sync.SyncAction;

import support.AppConfig;
import app.support.SharedUtilities;

import storage.BaseDatabase;

public abstract class DatabaseService extends BaseDatabase {

    public abstract AppConfig videoRecordDao();

    public abstract SharedUtilities videoInfoDao();

    /**
     * Holds the shared instance once built; volatile so every thread sees the published reference.
     */
    public static volatile DatabaseService instance;

    public static final SyncAction writeLock = new SyncAction(17);

}
