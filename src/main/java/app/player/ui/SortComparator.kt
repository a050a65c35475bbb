/*
 * Compares two values in the way selected by the integer type chosen at construction, casting both
 * arguments to what that way expects. Kinds 0, 3, 4, 9 and 10 are handled; any other kind throws
 * IllegalArgumentException.
 */
package app.player.ui

import android.view.View
import app.model.FolderCacheEntry
import java.io.File
import java.util.Comparator

class SortComparator(val type: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        var i = 1
        val zero = 0
        val minusOne = -1
        when (type) {
            0 -> {
                val aa = (a as File)
                val bb = (b as File)
                // Directories sort before files whatever their names, so directory "b" precedes
                // file "a"; two directories or two files compare by name ignoring case.
                return if (aa === bb) 0
                else if (aa.isDirectory && bb.isFile) -1
                else if (aa.isFile && bb.isDirectory) 1
                else aa.name.compareTo(bb.name, true)
            }
            // kinds 1, 2, 5-8 and else: SDK internals (GapWorker tasks, view elevation, GMS ActivityTransition...), moved to SortComparatorSdkInternals.kt
            3 ->
                return (a as Comparable<Any?>).compareTo(b)
            4 ->
                return String.CASE_INSENSITIVE_ORDER.compare((a as FolderCacheEntry).folderName, (b as FolderCacheEntry).folderName)
            9 ->
                return (a as String).compareTo(b as String)
            // Only index 0 counts: [3, 9] against [5, 1] gives 3 - 5 = -2.
            10 ->
                return (a as IntArray)[zero] - (b as IntArray)[zero]
        }
        throw IllegalArgumentException("SortComparator kind $type is an SDK kind (SortComparatorSdkInternals.kt)")
    }
}
