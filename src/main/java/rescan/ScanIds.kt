/*
 * Collects the _id of each row in MediaStore's external video collection, projecting only that
 * column.
 */
package rescan

import android.content.ContentResolver
import android.provider.MediaStore

/** The ids of the videos MediaStore lists now. */
fun queryVideoIds(resolver: ContentResolver): HashSet<Int> {
    val ids = HashSet<Int>()
    // A null cursor yields an empty set; use closes the cursor even if reading throws.
    resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, null)?.use { cursor ->
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0))
        }
    }
    return ids
}
