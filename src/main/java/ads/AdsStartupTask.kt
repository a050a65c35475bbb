/*
 * Holds start-up jobs as a () -> Any function object, so it can be handed to a task runner such as
 * AppExecutors.runOnMainThread. kind picks the job. Kind 0 starts the AppLovin SDK with the
 * manifest key and stored consent. Kind 1 deletes expired files from the logger's log folder. Any
 * other kind checks the lifecycle.
 */
package ads

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.lantarix.pivideoplayer.helpers.PiException
import pi.logger.LogFileManager
import pi.logger.LogHelper
import app.work.AppLovinSdkInitializer

/**
 * Start-up work selected by [kind]: 0 initializes the AppLovin SDK, 1 purges old log files,
 * any other value reports whether the context's lifecycle is at least STARTED.
 */
class AdsStartupTask(
    private val appContext: Context,
    private val kind: Int
) : () -> Any {

    /**
     * The when is the return value. Kinds 0 and 1 yield Unit and other kinds yield a Boolean. A
     * context that is not a LifecycleOwner gives null, and != false turns that into true, so only
     * a LifecycleOwner below STARTED yields false.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            LogHelper.logInfo(AdsSdkInitManager.logTag, "initializeApplovinSDK() :: method start")
            // runCatching turns a failed package lookup into null, and takeUnless makes a blank
            // key count as missing.
            val appLovinApiKey = runCatching {
                appContext.packageManager
                    .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getString("applovin.sdk.key")
            }.getOrNull()?.takeUnless { it.isBlank() }

            if (appLovinApiKey == null) {
                // Without a key the SDK is not initialized and AppLovinSdkInitializer is never
                // handed a callback.
                LogHelper.recordException(PiException("ApplovinSdkKeyMissing"))
                LogHelper.logWarning(AdsSdkInitManager.logTag, "initializeApplovinSDK() :: SDK key unavailable, skipping applovin init")
            } else {
                val tinyDb = android.support.v4.media.session.PrefsHolder.store
                // The consent flag defaults to true when privacy_pref was never stored. Both
                // privacy settings are applied before initialize is called.
                AppLovinPrivacySettings.setHasUserConsent(tinyDb.preferences.getBoolean("privacy_pref", true), appContext)
                AppLovinPrivacySettings.setDoNotSell(false, appContext)

                val config = AppLovinSdkInitializationConfiguration.builder(appLovinApiKey, appContext).setMediationProvider(AppLovinMediationProvider.MAX).build()
                AppLovinSdk.getInstance(appContext).initialize(config, AppLovinSdkInitializer(appContext))
            }
        }
        1 -> {
            try {
                val filesRoot = appContext.filesDir.toString()
                val logsDir = filesRoot + "/Pi_Logger/Logs"
                val filesToClean = java.io.File(logsDir).listFiles()
                // listFiles returns null when the folder is missing or unreadable, and that is
                // treated as an empty list.
                for (file in filesToClean ?: emptyArray()) {
                    val shouldDelete = LogFileManager.isExpiredLogFile(file, logsDir)
                    LogHelper.logInfo("Pi_PurgeCheck", "purgeOldLogFiles() :: should delete current File  [ " + file.path + " ] : [" + shouldDelete + " ] ")
                    // The delete result is ignored. Any exception ends the loop quietly, and the
                    // remaining files are left for a later run.
                    if (shouldDelete) file.delete()
                }
            } catch (e: Exception) {
                // Nothing to do here
            }
        }
        else -> {
            (appContext as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != false
        }
    }
}
