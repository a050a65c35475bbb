/*
 * Uses one string argument in four ways, chosen by mode: as an event name, a search query, an
 * experiment id, or a folder path for a dialog.
 */
package app.analytics

import android.os.Bundle
import app.videolist.FolderVideosDialogFragment

class ScreenViewEvent(private val value: String, private val mode: Int) : () -> Any {
    /**
     * Modes 0 to 2 return Unit, and any other mode returns a new FolderVideosDialogFragment, so
     * callers must cast the result.
     */
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                EventManager.logEvent(value, emptyMap())
                AnalyticsHelper.logEvent(value)
                return Unit
            }
            1 -> {
                // search_activity_viewed (1 param)
                EventManager.trackEvent("search_activity_viewed", buildMap<String, String> {
                    put("query_text", value)
                })
                return Unit
            }
            2 -> {
                // Mode 2 stores the value under firebase_exp_id through recordTitleAndUrl and
                // sends no event.
                EventManager.recordTitleAndUrl("firebase_exp_id", value)
                return Unit
            }
            else -> {
                // Dialog for the videos of the given folder
                val fragment = FolderVideosDialogFragment()
                val bundle = Bundle()
                bundle.putString("folder_path", value)
                fragment.arguments = bundle
                return fragment
            }
        }
    }
}
