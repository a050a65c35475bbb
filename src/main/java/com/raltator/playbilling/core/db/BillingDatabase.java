package com.raltator.playbilling.core.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import billing.BillingProductDao;
import billing.PurchaseDao;

/**
 * Room database "play_billing_db" (version 1): billing_product (ProductEntity) and purchase_record
 * (PurchaseRecordEntity). BillingDatabase_Impl is written by hand as Room's compiler would write it,
 * since the Room 2.6.1 compiler cannot read the Kotlin 2.2 metadata of the entities.
 */
public abstract class BillingDatabase extends RoomDatabase {
    public abstract BillingProductDao productDao();

    public abstract PurchaseDao purchaseDao();

    /**
     * Holds the shared instance once built; volatile so every thread sees the published reference.
     */
    public static volatile BillingDatabase INSTANCE;

    public static final Object writeLock = new Object();

    /** Builds the shared instance on first use (double-checked under writeLock). */
    public static BillingDatabase getInstance(Context context) {
        BillingDatabase db = INSTANCE;
        if (db == null) {
            synchronized (writeLock) {
                db = INSTANCE;
                if (db == null) {
                    db = Room.databaseBuilder(context.getApplicationContext(), BillingDatabase.class, "play_billing_db").build();
                    INSTANCE = db;
                }
            }
        }
        return db;
    }
}
