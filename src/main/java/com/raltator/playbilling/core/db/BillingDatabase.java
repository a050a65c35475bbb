package com.raltator.playbilling.core.db;

import billing.BillingProductDao;
import billing.PurchaseRecordRepository;

import app.report.CrashlyticsHelper;

import storage.BaseDatabase;

public abstract class BillingDatabase extends BaseDatabase {
    public abstract BillingProductDao billingDao();

    public abstract PurchaseRecordRepository purchaseDao();

    /**
     * Holds the shared instance once built; volatile so every thread sees the published reference.
     */
    public static volatile BillingDatabase instance;

    public static final CrashlyticsHelper writeLock = new CrashlyticsHelper();
}
