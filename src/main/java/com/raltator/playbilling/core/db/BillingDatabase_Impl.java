package com.raltator.playbilling.core.db;

import work.AppOpenAdController;

import sqlhelper.DatabaseCallback;

import app.player.DelayedVisibilityController;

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

import billing.BillingProductDao;
import billing.PurchaseRecordRepository;

public final class BillingDatabase_Impl extends BillingDatabase {
    public volatile BillingProductDao billingDao;
    public volatile PurchaseRecordRepository purchaseDao;

    @Override // storage.BaseDatabase
    public final SweepStatus createSweepStatus() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Both maps are passed empty; only the table names billing_product and purchase_record are
        // supplied.
        return new SweepStatus(this, hashMap, hashMap2, "billing_product", "purchase_record");
    }

    @Override // storage.BaseDatabase
    public final OpenHelper createOpenHelper(DatabaseConfiguration config) {
        DatabaseCallback databaseCallback = new DatabaseCallback(config, new AppOpenAdController(this), "2883961db162008fc3f0dac86baf9c60", "6cc6c1861aed7ab8a80028a7f444adc8");
        Context context = config.context;
        DelayedVisibilityController delayedVisibilityController = new DelayedVisibilityController(context, config.name, databaseCallback, false, false);
        return config.openHelperFactory.create(delayedVisibilityController);
    }

    @Override // storage.BaseDatabase
    public final List getAutoMigrations(LinkedHashMap map) {
        // No auto migrations are registered; each call returns a new empty list.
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
        Class<BillingProductDao> cls = BillingProductDao.class;
        List list = Collections.EMPTY_LIST;
        hashMap.put(cls, list);
        hashMap.put(PurchaseRecordRepository.class, list);
        return hashMap;
    }

    @Override // com.raltator.playbilling.core.db.BillingDatabase
    public final BillingProductDao billingDao() {
        BillingProductDao billingProductDao;
        if (this.billingDao != null) {
            return this.billingDao;
        }
        synchronized (this) {
            if (this.billingDao == null) {
                this.billingDao = new BillingProductDao(this);
            }
            // Read inside the lock so the caller gets the instance published by whichever thread
            // won.
            billingProductDao = this.billingDao;
        }
        return billingProductDao;
    }

    @Override // com.raltator.playbilling.core.db.BillingDatabase
    public final PurchaseRecordRepository purchaseDao() {
        PurchaseRecordRepository purchaseRecordRepository;
        if (this.purchaseDao != null) {
            return this.purchaseDao;
        }
        synchronized (this) {
            if (this.purchaseDao == null) {
                this.purchaseDao = new PurchaseRecordRepository(this);
            }
            purchaseRecordRepository = this.purchaseDao;
        }
        return purchaseRecordRepository;
    }
}
