/*
 * Reports a cancelled rate prompt to analytics as a single "dismissed" response, with the source,
 * the star count held at that moment, the has_user_rated flag, network state and install origin.
 */
package com.lantarix.pivideoplayer.helpers

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.media.session.PrefsHolder
import app.analytics.EventManager as EventManagerCompat
import app.media4.VideoUtils
import kotlin.jvm.internal.Ref

class RateUsCancelListener(
    private val source: String, private val ratingValue: Int?,
    private val rating: Ref.IntRef, private val activity: Activity
) :
    DialogInterface.OnCancelListener {
    /**
     * The star count is read when the cancel happens, so a star tapped before backing out is still
     * reported; a null redirect result is passed because no redirect happens here.
     */
    override fun onCancel(dialog: DialogInterface?) {
        // Closing the prompt without submitting is tracked as a "dismissed" response.
        EventManagerCompat.trackRatePromptResponse(
            source, ratingValue,
            "dismissed", rating.element.toFloat(),
            PrefsHolder.store.preferences.getBoolean("has_user_rated", false),
            VideoUtils.isNetworkConnected(activity),
            VideoUtils.isInstalledFromPlayStore(activity),
            null
        )
    }
}
