/*
 * Pairs a Uri with a descendants flag as a value type. equals and hashCode use both fields, and
 * the flag hashes as 1231/1237, like Boolean.hashCode.
 */
package app.video.ui

import android.net.Uri

class ContentUriTrigger(val forDescendants: Boolean, val uri: Uri) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class, so the method returns false.
        if (ContentUriTrigger::class.java != other?.javaClass) return false
        return uri == (other as ContentUriTrigger).uri && forDescendants == other.forDescendants
    }

    override fun hashCode(): Int {
        return (uri.hashCode() * 31) + if (forDescendants) 1231 else 1237
    }
}
