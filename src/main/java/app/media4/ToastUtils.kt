/*
 * Runs a MediaTaskRunnable built from the application context and a resource's text on the main
 * thread. It runs at once when already there, and otherwise is posted to a main-looper Handler.
 */
package app.media4

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.media3.MediaTaskRunnable
import pi.logger.LogHelper

object ToastUtils {
    val TAG = LogHelper.toLogTag("ToastUtils")

    fun showToast(resourceId: Int, context: Context) {
        val message = context.getText(resourceId)
        val appContext = context.applicationContext

        val toastRunnable =
            MediaTaskRunnable(appContext, 11, message)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toastRunnable.run()
        } else {
            mainHandler.post(toastRunnable)
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())
}
