package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {
    /**
     * "true" when the active network has passed the system's internet check, "false" when it has
     * not or there is none, "unknown" below Android 6 where the check is not reported.
     */
    fun isInternetValidated(context: Context): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "unknown"
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "false"
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).toString()
    }
}
