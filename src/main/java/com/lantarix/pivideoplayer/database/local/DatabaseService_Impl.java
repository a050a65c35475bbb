package com.lantarix.pivideoplayer.database.local;

import work.AppOpenAdController;

import sqlhelper.DatabaseCallback;

import statement.DeletionAdapter;
import statement.InsertionAdapter;
import statement.SharedStatement;

import app.player.DelayedVisibilityController;

import support.AppConfig;
import app.support.SharedUtilities;

import android.content.Context;

import storage.DatabaseConfiguration;
import storage.SweepStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sqlite.OpenHelper;

public final class DatabaseService_Impl extends DatabaseService {
    public volatile SharedUtilities videoInfoDao;
    public volatile AppConfig videoRecordDao;

    @Override // storage.BaseDatabase
    public final SweepStatus createSweepStatus() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Both maps are passed empty; only the table names video_info and video_records are
        // supplied.
        return new SweepStatus(this, hashMap, hashMap2, "video_info", "video_records");
    }

    @Override // storage.BaseDatabase
    public final OpenHelper createOpenHelper(DatabaseConfiguration config) {
        DatabaseCallback databaseCallback = new DatabaseCallback(config, new AppOpenAdController(this), "58cf2c790f98c648b25076673a332869", "eb7f3f2ae445501d35a626c2d3e56343");
        Context context = config.context;
        DelayedVisibilityController delayedVisibilityController = new DelayedVisibilityController(context, config.name, databaseCallback, false, false);
        return config.openHelperFactory.create(delayedVisibilityController);
    }

    @Override // storage.BaseDatabase
    public final List getAutoMigrations(LinkedHashMap map) {
        return new ArrayList();
    }

    @Override // storage.BaseDatabase
    public final Set getAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // storage.BaseDatabase
    public final Map getTypeConverters() {
        // Both DAO classes map to the same shared immutable empty list, so neither declares type
        // converters.
        HashMap hashMap = new HashMap();
        Class<SharedUtilities> cls = SharedUtilities.class;
        List list = Collections.EMPTY_LIST;
        hashMap.put(cls, list);
        hashMap.put(AppConfig.class, list);
        return hashMap;
    }

    @Override // com.lantarix.pivideoplayer.database.local.DatabaseService
    public final SharedUtilities videoInfoDao() {
        SharedUtilities sharedUtilities;
        if (this.videoInfoDao != null) {
            return this.videoInfoDao;
        }
        synchronized (this) {
            if (this.videoInfoDao == null) {
                // All fields are filled in before assignment to the volatile field, so no other
                // thread can see a half-built DAO.
                SharedUtilities sharedUtilities2 = new SharedUtilities();
                sharedUtilities2.primary = this;
                sharedUtilities2.secondary = new InsertionAdapter(this, 7);
                DeletionAdapter deletionAdapter = new DeletionAdapter(this, 1);
                sharedUtilities2.tertiary = deletionAdapter;
                new SharedStatement(this, 16);
                // This assignment must stay last in the block; moving it earlier would publish the
                // object before its adapters are set.
                this.videoInfoDao = sharedUtilities2;
            }
            sharedUtilities = this.videoInfoDao;
        }
        return sharedUtilities;
    }

    @Override // com.lantarix.pivideoplayer.database.local.DatabaseService
    public final AppConfig videoRecordDao() {
        AppConfig appConfig;
        if (this.videoRecordDao != null) {
            return this.videoRecordDao;
        }
        synchronized (this) {
            if (this.videoRecordDao == null) {
                this.videoRecordDao = new AppConfig(this);
            }
            appConfig = this.videoRecordDao;
        }
        return appConfig;
    }
}
