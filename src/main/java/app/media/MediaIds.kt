package app.media

import android.content.ContentUris
import android.net.Uri

object MediaIds {
    /** The MediaStore id of a content uri ("content://media/external/video/media/42" gives "42"), else the uri itself. */
    @JvmStatic
    fun fromUri(uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == "content") {
            val id = runCatching { ContentUris.parseId(uri) }.getOrDefault(-1L)
            if (id >= 0) return id.toString()
        }
        return uri.toString()
    }
}
