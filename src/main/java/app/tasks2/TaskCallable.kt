/*
 * Runs one of several unrelated jobs through a single Callable, choosing the job by the integer
 * kind fixed at construction. The constructor stores an untyped context and argument, and call()
 * casts both to the types that kind expects, so a mismatched pair fails with ClassCastException
 * only when call() runs. The jobs are clearing or sending cached crash reports, building a consent
 * Bundle, looking up an app instance id, and database reads and writes of products and purchase
 * records. Kinds 0 to 8 have their own branches; every other kind, including the 9 set by the
 * secondary constructor, runs the purchase-state reset, and finalize releases the query held by
 * kind 7.
 */
package app.tasks2

import android.os.Bundle
import android.util.Log
import app.playback.util.MediaHelper
import app.billing.ProductWriter
import billing.PurchaseRecordRepository
import app.billing.entity.ProductEntity
import app.billing.entity.PurchaseRecordEntity
import app.billing.result.PurchaseResult2
import app.continuations.ErrorReporter2
import app.cursor.CursorColumns
import app.database.livedata.RoomQuery
import app.database.livedata.SharedStatement
import app.report.CrashlyticsHelper
import app.request.TaskRequest
import app.statements.ResetStateStatement
import app.work.CrashFileStore
import app.work.CrashReportHandler
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.P_2
import com.google.android.gms.internal.measurement.zzns
import com.google.android.gms.measurement.internal.zzaj
import com.google.android.gms.measurement.internal.zzhh
import com.google.android.gms.measurement.internal.zzif
import com.google.android.gms.measurement.internal.zzmp
import com.google.android.gms.measurement.internal.zzo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.raltator.playbilling.core.db.BillingDatabase_Impl
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

class TaskCallable : Callable<Any?> {

    /**
     * Selects the branch of call() and never changes, so one instance always runs the same job.
     */
    val kind: Int
    /**
     * Receiver of the job, cast inside call() to the type the kind needs; together with argument
     * it must match the kind, or the cast throws.
     */
    val context: Any?
    val argument: Any?

    constructor(context: Any?, kind: Int, argument: Any?) {
        this.kind = kind
        this.context = context
        this.argument = argument
    }

    /**
     * Fixes kind at 9, which has no branch of its own and so runs the else branch, where the
     * string is bound as the second statement parameter.
     */
    constructor(repository: PurchaseRecordRepository, productId: String) : this(repository, 9, productId) {
        PurchaseResult2.NONE
    }

    /**
     * Returns a Task for kind 0. Returns null for kind 1, for kind 5 when consent is refused, and
     * for kinds 7 and 8 when no row matches. Returns Unit for the write kinds and the delegate's
     * result otherwise.
     */
    override fun call(): Any? {
        when (kind) {
            0 -> {
                // true sends the cached crash reports and false deletes them.
                val sendReports = argument as Boolean
                val holder = context as P_2
                val controller = holder.c as CrashController
                val task: Task<*>
                if (!sendReports) {
                    // Level 2 is Log.VERBOSE, so this message appears only when that tag is
                    // enabled at verbose level.
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
                    }
                    val filter = CrashController.crashFileFilter
                    // Only root-directory files accepted by crashFileFilter are deleted here,
                    // while the three report directories below are emptied in full.
                    for (file in CrashFileStore.toFileList((controller.fileLocation.rootDir as File).listFiles(filter))) {
                        file.delete()
                    }
                    val store = (controller.reportStore.handler as CrashReportHandler).fileStore
                    CrashReportHandler.deleteFiles(CrashFileStore.toFileList(store.reportsDir.listFiles()))
                    CrashReportHandler.deleteFiles(CrashFileStore.toFileList(store.priorityReportsDir.listFiles()))
                    CrashReportHandler.deleteFiles(CrashFileStore.toFileList(store.nativeReportsDir.listFiles()))
                    // trySetResult does not throw when the source is already complete, and waiters
                    // on unsentReportsHandled are released before the finished Task is returned.
                    controller.unsentReportsHandled.trySetResult(null)
                    task = Tasks.forResult<Void>(null)
                } else {
                    // Level 3 is Log.DEBUG.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
                    }
                    val token = controller.dataCollection
                    if (!sendReports) {
                        throw IllegalStateException("An invalid data collection token was used.")
                    }
                    (token.sendReportsSource as TaskCompletionSource<Void>).trySetResult(null)
                    val executor = controller.workers.executor as ExecutorService
                    val errorReporter = ErrorReporter2(this, executor, false, 22)
                    // sendReportsSource is completed first, and then the ErrorReporter2
                    // continuation is chained on holder.b. The continuation gets this callable as
                    // its first argument and runs on the controller's worker executor only after
                    // holder.b succeeds.
                    task = (holder.b as Task<*>).onSuccessTask(executor, errorReporter)
                }
                return task
            }
            1 -> {
                // Passes false as the third argument, discards any result and returns null.
                CrashController.handleSession(context as CrashController, argument as String, false)
                return null
            }
            2 -> {
                // Returns whatever TaskProcessor.process produces for the request, unchanged.
                return TaskProcessor.process(context as TaskProcessor, argument as TaskRequest)
            }
            3 -> {
                val service = context as zzhh
                service.a.Q()
                // The app id is taken from field a of the zzo argument, and every lookup below is
                // keyed by it.
                val appId = (argument as zzo).a
                val manager = service.a
                manager.zzl().q1()
                manager.R()
                zzns.a()
                val configStore = manager.a
                zzmp.s(configStore)
                // Stays null when F1 gives null for the app id, and zzaj is then built from null.
                var bundle: Bundle? = null
                if (configStore.F1(appId) != null) {
                    bundle = Bundle()
                    val consent = manager.A(appId)
                    val bundle2 = Bundle()
                    // Entries with a null value are skipped, so a purpose with no recorded
                    // decision adds no key; true becomes "granted" and false becomes "denied".
                    for ((key, value) in consent.a.entries) {
                        val granted = value as Boolean?
                        if (granted != null) {
                            val consentKey = (key as zzif.zza).a
                            val state = if (granted) "granted" else "denied"
                            bundle2.putString(consentKey, state)
                        }
                    }
                    // The maps are merged in order and putAll overwrites equal keys. A key granted
                    // in the first map but denied in consentResult therefore ends up denied.
                    bundle.putAll(bundle2)
                    val consentResult = manager.a(
                        appId, manager.I(appId), consent,
                        com.google.android.gms.measurement.internal.a_2()
                    )
                    val bundle3 = Bundle()
                    for ((key, value) in consentResult.e.entries) {
                        val granted = value as Boolean?
                        if (granted != null) {
                            val consentKey = (key as zzif.zza).a
                            val state = if (granted) "granted" else "denied"
                            bundle3.putString(consentKey, state)
                        }
                    }
                    // Stored as the text of the Boolean, "true" or "false", and only when it is
                    // set.
                    val isDmaRegion = consentResult.c
                    if (isDmaRegion != null) {
                        bundle3.putString("is_dma_region", isDmaRegion.toString())
                    }
                    val displayString = consentResult.d
                    if (displayString != null) {
                        bundle3.putString("cps_display_str", displayString)
                    }
                    bundle.putAll(bundle3)
                    val consentSettings = manager.g
                    zzmp.s(consentSettings)
                    val personalizationDenied: Boolean
                    // Denied when g2 is true for the app. Otherwise a _npa user property decides:
                    // value 1L means denied and any other value granted, so _npa 0L gives granted.
                    // With no such property, the result is granted only when G1 reports
                    // AD_PERSONALIZATION for the app.
                    if (!consentSettings.g2(appId)) {
                        val store = manager.c
                        zzmp.s(store)
                        val userProperty = store.getUserProperty(appId, "_npa")
                        personalizationDenied = if (userProperty != null) {
                            userProperty.value.equals(1L)
                        } else if (configStore.G1(appId, zzif.zza.AD_PERSONALIZATION)) {
                            false
                        } else {
                            true
                        }
                    } else {
                        personalizationDenied = true
                    }
                    // Written last, so it replaces any ad_personalization key merged in from the
                    // maps above.
                    bundle.putString("ad_personalization", if (!personalizationDenied) "granted" else "denied")
                }
                return zzaj(bundle)
            }
            4 -> {
                val manager = (context as zzhh).a
                manager.Q()
                val store = manager.c
                zzmp.s(store)
                // Q is called before the store is read, and the store's result for the app id
                // string is returned as is.
                return store.queryByAppId(argument as String)
            }
            5 -> {
                val appInfo = argument as zzo
                val str = appInfo.a
                Preconditions.h(str)
                val manager = context as zzmp
                // Both checks must allow ANALYTICS_STORAGE: the state A holds for the app, and the
                // state zzif.b builds from 100 and the argument's v. If either refuses, the denial
                // is logged and null returned.
                if (!manager.A(str).e(zzif.zza.ANALYTICS_STORAGE) ||
                    !zzif.b(100, appInfo.v).e(zzif.zza.ANALYTICS_STORAGE)
                ) {
                    manager.zzj().n.c("Analytics storage consent denied. Returning null app instance id")
                    return null
                }
                return manager.e(appInfo).O()
            }
            6 -> {
                val helper = context as MediaHelper
                val db = helper.database as BillingDatabase_Impl
                // endTransaction in finally commits only when setTransactionSuccessful was
                // reached. If upsert throws, the write is rolled back and the exception
                // propagates.
                db.beginTransaction()
                try {
                    (helper.productWriter as ProductWriter).upsert(argument as ProductEntity)
                    db.setTransactionSuccessful()
                    // The finally block still ends the transaction before this Unit reaches the
                    // caller.
                    return Unit
                } finally {
                    db.endTransaction()
                }
            }
            7 -> {
                val helper = context as MediaHelper
                val db2 = helper.database as BillingDatabase_Impl
                val query2 = argument as RoomQuery
                // The cursor is closed in finally on every path, but the query is not released
                // here; that happens only in finalize.
                val cursor = db2.query(query2)
                try {
                    // Columns are found by name, so their order in the query does not matter.
                    val cursorIndex = CursorColumns.columnIndex(cursor, "product_id")
                    val cursorIndex2 = CursorColumns.columnIndex(cursor, "product_type")
                    val cursorIndex3 = CursorColumns.columnIndex(cursor, "title")
                    val cursorIndex4 = CursorColumns.columnIndex(cursor, "price")
                    val cursorIndex5 = CursorColumns.columnIndex(cursor, "price_amount_micros")
                    val cursorIndex6 = CursorColumns.columnIndex(cursor, "price_currency_code")
                    val cursorIndex7 = CursorColumns.columnIndex(cursor, "created_at")
                    val cursorIndex8 = CursorColumns.columnIndex(cursor, "updated_at")
                    // Only the first row is read: any further rows are ignored, and an empty
                    // result gives null.
                    return if (cursor.moveToFirst()) {
                        val textOrNull = if (!cursor.isNull(cursorIndex)) cursor.getString(cursorIndex) else null
                        val typeString =
                            if (!cursor.isNull(cursorIndex2)) cursor.getString(cursorIndex2) else null
                        // product_type must be non-null, because a null value throws at !! before
                        // parsing.
                        val productType =
                            CrashlyticsHelper.parseProductType(typeString!!)
                        val titleOrNull = if (!cursor.isNull(cursorIndex3)) cursor.getString(cursorIndex3) else null
                        val priceStringOrNull =
                            if (!cursor.isNull(cursorIndex4)) cursor.getString(cursorIndex4) else null
                        val priceAmountMicrosOrNull =
                            if (!cursor.isNull(cursorIndex5)) cursor.getLong(cursorIndex5) else null
                        val currencyCodeOrNull =
                            if (!cursor.isNull(cursorIndex6)) cursor.getString(cursorIndex6) else null
                        // created_at and updated_at are read without the null check used for the
                        // text and price columns.
                        val createdAtLong = cursor.getLong(cursorIndex7)
                        val updatedAtLong = cursor.getLong(cursorIndex8)
                        ProductEntity(
                            textOrNull, productType, titleOrNull,
                            priceStringOrNull, priceAmountMicrosOrNull,
                            currencyCodeOrNull, createdAtLong, updatedAtLong
                        )
                    } else null
                } finally {
                    cursor.close()
                }
            }
            8 -> {
                val repository = context as PurchaseRecordRepository
                val db3 = repository.database as BillingDatabase_Impl
                val query = argument as RoomQuery
                // Unlike kind 7, both the cursor and the query are released in finally, once the
                // row has been read.
                val cursor2 = db3.query(query)
                try {
                    val cursorIndex9  = CursorColumns.columnIndex(cursor2, "id")
                    val cursorIndex10 = CursorColumns.columnIndex(cursor2, "product_id")
                    val cursorIndex11 = CursorColumns.columnIndex(cursor2, "order_id")
                    val cursorIndex12 = CursorColumns.columnIndex(cursor2, "purchase_token")
                    val cursorIndex13 = CursorColumns.columnIndex(cursor2, "purchase_state")
                    val cursorIndex14 = CursorColumns.columnIndex(cursor2, "purchase_time")
                    val cursorIndex15 = CursorColumns.columnIndex(cursor2, "last_verified_at")
                    val cursorIndex16 = CursorColumns.columnIndex(cursor2, "is_acknowledged")
                    val cursorIndex17 = CursorColumns.columnIndex(cursor2, "created_at")
                    val cursorIndex18 = CursorColumns.columnIndex(cursor2, "updated_at")
                    // As in kind 7, only the first row becomes an entity, and no row gives null.
                    return if (cursor2.moveToFirst()) {
                        val idLong = cursor2.getLong(cursorIndex9)
                        val productIdOrNull =
                            if (!cursor2.isNull(cursorIndex10)) cursor2.getString(cursorIndex10) else null
                        val orderIdOrNull =
                            if (!cursor2.isNull(cursorIndex11)) cursor2.getString(cursorIndex11) else null
                        val purchaseTokenOrNull =
                            if (!cursor2.isNull(cursorIndex12)) cursor2.getString(cursorIndex12) else null
                        val stateString =
                            if (!cursor2.isNull(cursorIndex13)) cursor2.getString(cursorIndex13) else null
                        // A stored name that matches no PurchaseResult2 constant reads as NONE
                        // instead of failing the whole read.
                        val state = try {
                            PurchaseResult2.valueOf(stateString!!)
                        } catch (e: IllegalArgumentException) {
                            PurchaseResult2.NONE
                        }
                        val purchaseTimeLong =
                            if (!cursor2.isNull(cursorIndex14)) cursor2.getLong(cursorIndex14) else null
                        val lastVerifiedAtLong =
                            if (!cursor2.isNull(cursorIndex15)) cursor2.getLong(cursorIndex15) else null
                        // Stored as an integer, where 0 gives false and any other value gives
                        // true.
                        val isAcknowledged = cursor2.getInt(cursorIndex16) != 0
                        val createdAtLong = cursor2.getLong(cursorIndex17)
                        val updatedAtLong = cursor2.getLong(cursorIndex18)
                        PurchaseRecordEntity(
                            idLong, productIdOrNull, orderIdOrNull, purchaseTokenOrNull,
                            state, purchaseTimeLong, lastVerifiedAtLong, isAcknowledged,
                            createdAtLong, updatedAtLong
                        )
                    } else null
                } finally {
                    cursor2.close()
                    query.release()
                }
            }
            else -> {
                // Reached for kind 9 and for any other kind the branches above do not name.
                val repository = context as PurchaseRecordRepository
                val db4 = repository.database as BillingDatabase_Impl
                val acknowledgeQuery: SharedStatement = repository.resetStateStatement as ResetStateStatement
                val statement = acknowledgeQuery.acquire()
                // Parameter 1 is always "NONE", and parameter 2 is the string argument or SQL NULL
                // when that is null.
                statement.bindString(1, "NONE")
                val purchaseToken = argument as String?
                if (purchaseToken == null) statement.bindNull(2) else statement.bindString(2, purchaseToken)
                // The outer finally pairs acquire with release, so the statement is handed back
                // even when the update or the transaction throws. The inner finally ends the
                // transaction and rolls it back if executeUpdateDelete failed.
                try {
                    db4.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        db4.setTransactionSuccessful()
                    } finally {
                        db4.endTransaction()
                    }
                } finally {
                    acknowledgeQuery.release(statement)
                }
                // The count of rows changed by executeUpdateDelete is discarded.
                return Unit
            }
        }
    }

    /**
     * Only kind 7 holds a query for finalization to release; every other kind does nothing here.
     */
    @Throws(Throwable::class)
    fun finalize() {
        when (kind) {
            7 -> (argument as RoomQuery).release()
        }
    }
}
