/*
 * Supplies SQLite open helpers that always put the database in the no-backup directory, and reacts
 * to AppLovin SDK startup. create checks the database name, then builds a new configuration that
 * carries over only the name and callback before handing it to the framework factory.
 * onSdkInitialized sets the shared init flag in AdsSdkInitManager and mutes the SDK. It then runs
 * every queued listener from that manager and empties the queue.
 */
package app.work

import ads.AdsSdkInitManager
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import java.util.concurrent.ExecutorService
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogConstants
import pi.logger.LogHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class AppLovinSdkInitializer(@JvmField val context: Context) : SupportSQLiteOpenHelper.Factory, AppLovinSdk.SdkInitializationListener {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val databaseCallback = configuration.callback
        val databaseName = configuration.name
        // An empty name is rejected just like null, because a no-backup database needs a real file
        // name; an in-memory configuration fails here.
        if (databaseName == null || databaseName.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // Any other settings on the incoming configuration are dropped. allowDataLossOnRecovery
        // lets the framework discard a corrupt file instead of failing.
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name(databaseName).callback(databaseCallback)
                .noBackupDirectory(true).allowDataLossOnRecovery(true).build()
        )
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        val executorService: ExecutorService = AppExecutors.executor
        val tag = AdsSdkInitManager.logTag
        LogHelper.debug(
            tag,
            "initializeApplovinSDK() :: applovin sdk init done. Current Thread : [ " + Thread.currentThread().name + " ]"
        )
        // The flag is set before pending listeners run, so sdkInitialized already reads true while they
        // execute.
        AdsSdkInitManager.sdkInitialized.set(true)
        AppLovinSdk.getInstance(context).settings.setMuted(true)
        val pendingListeners: MutableSet<Runnable> = AdsSdkInitManager.listeners
        for (runnable in pendingListeners) {
            // A listener that throws is logged and recorded, and the loop goes on with the
            // remaining listeners.
            try {
                runnable.run()
            } catch (exception: Exception) {
                val executorService2: ExecutorService = AppExecutors.executor
                LogHelper.warn(tag, "notifyListeners() :: Exception = $exception")
                val defaultTag: String = LogConstants.defaultTag
                LogHelper.recordException(exception)
            }
        }
        // The queue is cleared only after the whole loop, so each queued listener runs once per
        // callback.
        pendingListeners.clear()
    }
}
