package app.referrer

import android.content.Context
import android.os.Build
import android.os.RemoteException
import app.analytics.EventManager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import pi.logger.LogHelper

/**
 * Reads the Play install referrer once and sends it as the "install_referral" event. Run on a
 * background executor on the first launch.
 */
class InstallReferralReporter(
    val context: Context,
    val tag: String,
    val client: InstallReferrerClient,
) : Runnable, InstallReferrerStateListener {

    override fun run() {
        client.startConnection(this)
    }

    override fun onInstallReferrerServiceDisconnected() {}

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Only response code 0 goes on to fetch the referrer details.
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> Unit
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                LogHelper.warn(tag, "Unable to connect to the service")
                return
            }

            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                LogHelper.warn(tag, "InstallReferrer not supported")
                return
            }

            else -> {
                LogHelper.warn(tag, "responseCode not found.")
                return
            }
        }

        try {
            val details = client.installReferrer
            // The map starts empty, so if parsing fails the raw fields below are still recorded.
            var referrerMap = LinkedHashMap<String, String>()
            try {
                LogHelper.info(tag, "onInstallReferrerSetupFinished installReferrer : ${details.installReferrer}")
                referrerMap = parse(details.installReferrer)
            } catch (e: UnsupportedEncodingException) {
                LogHelper.warn(tag, "onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException - $e")
                ExceptionLogger.logException(
                    PiException("onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException", e),
                )
            } catch (e: StringIndexOutOfBoundsException) {
                LogHelper.warn(tag, "onInstallReferrerSetupFinished() :: encountered StringIndexOutOfBoundsException - $e")
            }

            // A missing install_referrer throws here and is handled by the generic catch.
            referrerMap["referrerUrl"] = details.installReferrer!!
            referrerMap["referrerClickTime"] = details.referrerClickTimestampSeconds.toString()
            referrerMap["appInstallTime"] = details.installBeginTimestampSeconds.toString()
            referrerMap["instantExperienceLaunched"] = details.googlePlayInstantParam.toString()
            val packageName = installerPackageName()
            // An empty installer package name is left out of the map.
            if (packageName.isNotEmpty()) {
                referrerMap["installer_package"] = packageName
            }
            LogHelper.info(tag, "onInstallReferrerSetupFinished() :: referrerMap : $referrerMap")
            EventManager.trackEvent("install_referral", referrerMap)
        } catch (e: RemoteException) {
            LogHelper.warn(tag, "onInstallReferrerSetupFinished() :: encountered remote exeption")
            ExceptionLogger.logException(PiException("onInstallReferrerSetupFinished() :: encountered remote exeption", e))
        } catch (e: Exception) {
            LogHelper.warn(
                tag,
                "onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data. Reason : ${e.message}",
            )
            ExceptionLogger.logException(
                PiException("onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data", e),
            )
        } finally {
            // The connection is ended after a success or after any caught failure.
            client.endConnection()
        }
    }

    /** "utm_source=google-play&utm_medium=organic" gives {utm_source=google-play, utm_medium=organic}. */
    fun parse(referrer: String): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in referrer.split("&")) {
            val index = pair.indexOf('=')
            map[URLDecoder.decode(pair.substring(0, index), "UTF-8")] = URLDecoder.decode(pair.substring(index + 1), "UTF-8")
        }
        return map
    }

    fun installerPackageName(): String =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }) ?: ""
}
