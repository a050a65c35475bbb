package app.work

import ads.AdsSdkInitManager
import android.content.Context
import app.player.DelayedVisibilityController
import app.util.FormatUtils
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import database.DatabaseCallback
import java.util.concurrent.ExecutorService
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogConstants
import pi.logger.LogHelper
import sqlite.OpenHelper
import sqlite.OpenHelperFactory
import sqliteframework.FrameworkSQLiteOpenHelper

class AppLovinSdkInitializer(@JvmField val context: Context) : OpenHelperFactory, AppLovinSdk.SdkInitializationListener {

    override fun createOpenHelper(delayedVisibilityController: DelayedVisibilityController): OpenHelper {
        val context1 = context
        val databaseCallback = delayedVisibilityController.databaseCallback as DatabaseCallback
        val databaseName = delayedVisibilityController.databaseName as String?
        if (databaseName == null || databaseName.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return FrameworkSQLiteOpenHelper(context1, databaseName, databaseCallback, true, true)
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        val context1 = context
        val executorService: ExecutorService = AppExecutors.executor
        val tag = AdsSdkInitManager.TAG
        LogHelper.debug(
            tag,
            FormatUtils.format("initializeApplovinSDK() :: applovin sdk init done. Current Thread : [ ", Thread.currentThread().name, " ]")
        )
        // The flag is set before pending listeners run, so initState already reads true while they
        // execute.
        AdsSdkInitManager.initState.set(true)
        AppLovinSdk.getInstance(context1).settings.setMuted(true)
        val pendingListeners: LinkedHashSet<Runnable> = AdsSdkInitManager.pendingListeners
        for (runnable in pendingListeners) {
            // A throwing listener is logged and recorded, and the loop goes on to the rest.
            try {
                runnable.run()
            } catch (exception: Exception) {
                val executorService2: ExecutorService = AppExecutors.executor
                LogHelper.warn(tag, "notifyListeners() :: Exception = $exception")
                val defaultTag: String = LogConstants.defaultTag
                LogHelper.recordException(exception)
            }
        }
        // Cleared only after every listener has run, so each queued runnable runs once per
        // callback.
        pendingListeners.clear()
    }
}
