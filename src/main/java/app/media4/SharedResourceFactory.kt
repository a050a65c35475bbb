/*
 * Supplies lambdas that build or run shared resources on demand: a no-op, a statement that clears
 * watch history through the record DAO, a TapProbe factory and an executor factory. Each call to
 * PROBE_SETUP or DETECTION_EXECUTOR creates a new thread pool, so the result is worth keeping.
 * CLEAR_HISTORY blocks on the database and asserts it is not on the main thread, so it must run
 * off it, for example through VideoRecordsUtil.clearRecords.
 */
package app.media4

import android.os.Handler
import android.os.Looper
import android.os.Process
import app.library.FileState
import app.library.LibraryRegistry
import com.lantarix.pivideoplayer.database.local.DatabaseService_Impl
import pi.logger.LogHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SharedResourceFactory {

    val UNIT_RESULT: () -> Unit = {}

    val CLEAR_HISTORY: () -> Unit = {
        val dao = VideoRecordsUtil.recordDao
        val db = dao.__db as DatabaseService_Impl
        db.assertNotMainThread()
        val _stmtAndReleaser = dao.statementCache.acquire()
        val _result: Int
        try {
            // The inner finally ends the transaction, which commits only if
            // setTransactionSuccessful was reached. The outer finally returns the statement to the
            // DAO's cache even when the update throws.
            db.beginTransaction()
            try {
                _result = _stmtAndReleaser.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            dao.statementCache.release(_stmtAndReleaser)
        }
        LogHelper.logRaw {
            return@logRaw "clearRecentlyWatchedVideos() :: $_result videos cleared from history"
        }
    }

    /**
     * Builds the [TapProbe] wired to the library coordinator and its probe.
     */
    val PROBE_SETUP: () -> TapProbe = {
        val handler = Handler(Looper.getMainLooper())
        val coordinator = LibraryRegistry.coordinator
        val checker = LibraryRegistry.probe

        TapProbe(
            probeAccess = { path -> checker.checkAccess(path) { false } },
            probeExecutor = Executors.newFixedThreadPool(2, NamedThreadFactory(Process.THREAD_PRIORITY_DEFAULT, "Tap-Probe")),
            mainRunner = { r -> handler.post(r) },
            // A tapped file found gone leaves the lists.
            onProbeFinished = { path, state ->
                if (state == FileState.UNAVAILABLE || state == FileState.STALE) coordinator.markScanned(listOf(path))
            },
        )
    }

    /**
     * Single-thread executor for new media detection.
     */
    val DETECTION_EXECUTOR: () -> ExecutorService = {
        Executors.newFixedThreadPool(1, NamedThreadFactory(13, "New-Media-Detection-Thread"))
    }
}
