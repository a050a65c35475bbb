package app.startinfo

import android.app.ActivityManager
import android.app.ApplicationStartInfo
import androidx.annotation.RequiresApi

object ActivityManagerHelper {
    /** All start records the system keeps for this app (API 35+). */
    @RequiresApi(35)
    fun getHistoricalProcessStartReasons(activityManager: ActivityManager): List<ApplicationStartInfo> =
        activityManager.getHistoricalProcessStartReasons(0)
}
