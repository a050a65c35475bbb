package app.referrer

import android.content.Context
import android.os.Build
import app.core.CompositeCallback
import com.android.installreferrer.api.InstallReferrerClient
import java.net.URLDecoder

/**
 * Reads the Play install referrer once and sends it as the "install_referral" event (through
 * CompositeCallback's referrer handler). Run on a background executor on the first launch.
 */
class InstallReferralReporter(
    val context: Context,
    val tag: String,
    val client: InstallReferrerClient,
) : Runnable {

    override fun run() {
        // CompositeCallback's referrer handler reads the details and sends the event.
        client.startConnection(CompositeCallback(this, 2))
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
