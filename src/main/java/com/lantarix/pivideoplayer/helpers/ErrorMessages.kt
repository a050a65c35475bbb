package com.lantarix.pivideoplayer.helpers

import android.content.Context
import com.lantarix.pivideoplayer.R

/** Texts the player shows when a video cannot be played. */
object ErrorMessages {

    /** The video's title shortened for a message; null or blank gives "". */
    @JvmStatic
    fun displayName(title: String?): String = NameFormatter.abbreviate(title)

    /**
     * "Cannot play <name>", or the text without a name. [allFailed] tells whether the player is
     * closing (every item failed) or moving on to the next item; the text is the same.
     */
    @JvmStatic
    fun errorMessage(context: Context, displayName: String, allFailed: Boolean): String =
        if (displayName.isEmpty()) context.getString(R.string.playback_failed_no_name)
        else context.getString(R.string.playback_failed_with_name, displayName)
}
