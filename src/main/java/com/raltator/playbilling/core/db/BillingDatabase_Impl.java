/*
 * Room implementation of BillingDatabase. It creates the billing_product and purchase_record
 * schema, sets up the invalidation tracker on every open and clears both tables in one
 * transaction. It hands out one BillingProductDao_Impl and one PurchaseDao_Impl per database
 * object, each created lazily under this object's monitor. Room calls createOpenHelper while
 * building the database; the helper runs createAllTables on a new file and onOpen on each open.
 */
package com.raltator.playbilling.core.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import billing.BillingProductDao;
import billing.BillingProductDao_Impl;
import billing.PurchaseDao;
import billing.PurchaseDao_Impl;

public final class BillingDatabase_Impl extends BillingDatabase {
    public volatile BillingProductDao billingDao;
    public volatile PurchaseDao purchaseDao;

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // These two tables are tracked; the empty maps declare no shadow tables and no views.
        return new InvalidationTracker(this, hashMap, hashMap2, "billing_product", "purchase_record");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper databaseCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // product_id is the primary key, so each product has at most one row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `billing_product` (`product_id` TEXT NOT NULL, `product_type` TEXT NOT NULL, `title` TEXT, `price` TEXT, `price_amount_micros` INTEGER, `price_currency_code` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`product_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_id` TEXT NOT NULL, `order_id` TEXT, `purchase_token` TEXT, `purchase_state` TEXT NOT NULL, `purchase_time` INTEGER, `last_verified_at` INTEGER, `is_acknowledged` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)");
                // The unique index allows at most one purchase_record per product_id, even though
                // purchases have their own id key.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_purchase_record_product_id` ON `purchase_record` (`product_id`)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Writes the identity hash into room_master_table. It must equal the first hash
                // passed to RoomOpenHelper below, or opening an existing file fails Room's check.
                db.execSQL(RoomMasterTable.createInsertQuery("2883961db162008fc3f0dac86baf9c60"));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called for destructive rebuilds; createAllTables then recreates both tables.
                db.execSQL("DROP TABLE IF EXISTS `billing_product`");
                db.execSQL("DROP TABLE IF EXISTS `purchase_record`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Runs on every open, storing the connection before the tracker sets itself up on
                // it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports any schema as valid, so opening does not compare the tables on disk with
                // the entities; only the identity hash is checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2883961db162008fc3f0dac86baf9c60", "6cc6c1861aed7ab8a80028a7f444adc8");
        Context context = config.context;
        // Only the name and callback are set; the other options keep the builder's defaults.
        SupportSQLiteOpenHelper.Configuration delayedVisibilityController = SupportSQLiteOpenHelper.Configuration.builder(context).name(config.name).callback(databaseCallback).build();
        return config.sqliteOpenHelperFactory.create(delayedVisibilityController);
    }

    @Override
    public final void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction. endTransaction in finally rolls them back when a
            // delete throws before setTransactionSuccessful is reached.
            beginTransaction();
            db.execSQL("DELETE FROM `billing_product`");
            db.execSQL("DELETE FROM `purchase_record`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // Returns an empty list because no auto migrations are defined, and the spec set below is
        // empty as well.
        return new ArrayList();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Neither DAO needs a type converter, so each maps to an empty list.
        HashMap hashMap = new HashMap();
        Class<BillingProductDao> cls = BillingProductDao.class;
        List list = Collections.EMPTY_LIST;
        hashMap.put(cls, list);
        hashMap.put(PurchaseDao.class, list);
        return hashMap;
    }

    @Override // com.raltator.playbilling.core.db.BillingDatabase
    public final BillingProductDao productDao() {
        BillingProductDao billingProductDao;
        // Volatile fast path; the lock is taken only while the DAO is still null.
        if (this.billingDao != null) {
            return this.billingDao;
        }
        synchronized (this) {
            // Checked again under the lock, so concurrent first calls build only one
            // BillingProductDao_Impl.
            if (this.billingDao == null) {
                this.billingDao = new BillingProductDao_Impl(this);
            }
            billingProductDao = this.billingDao;
        }
        return billingProductDao;
    }

    @Override // com.raltator.playbilling.core.db.BillingDatabase
    public final PurchaseDao purchaseDao() {
        PurchaseDao purchaseRecordRepository;
        if (this.purchaseDao != null) {
            return this.purchaseDao;
        }
        synchronized (this) {
            // Same double-checked creation for PurchaseDao_Impl, on the same monitor.
            if (this.purchaseDao == null) {
                this.purchaseDao = new PurchaseDao_Impl(this);
            }
            purchaseRecordRepository = this.purchaseDao;
        }
        return purchaseRecordRepository;
    }
}
