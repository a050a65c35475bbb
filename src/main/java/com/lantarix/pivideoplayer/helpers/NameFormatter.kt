package com.lantarix.pivideoplayer.helpers

import android.content.Context
import com.lantarix.pivideoplayer.R

object NameFormatter {
    fun getDisplayName(context: Context, name: String, unknown: Boolean): String {
        if (name.isEmpty()) {
            // An empty name gets a generic label. The flag picks album wording when true and
            // artist wording when false, and the same flag applies to the named case below.
            return context.getString(if (unknown) R.string.unknown_album else R.string.unknown_artist)
        }
        return context.getString(if (unknown) R.string.album else R.string.artist, name)
    }

    /**
     * Trims [aString]; a result longer than 40 characters keeps its first 19 and
     * last 20 characters joined by "\u2026". A null input gives an empty string.
     */
    fun abbreviate(aString: String?): String {
        var aString = aString
        aString = aString?.trim()
        if (aString == null || aString.isEmpty()) {
            aString = ""
        } else if (aString.length > 40) {
            // Example: a 50-character string keeps characters 0–18, one ellipsis and the last 20,
            // giving 40 characters.
            aString =
                aString.substring(0, 19) + "\u2026" + aString.substring(aString.length - 20)
        }
        return aString
    }
}
