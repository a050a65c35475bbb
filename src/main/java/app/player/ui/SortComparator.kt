package app.player.ui

import android.view.View
import androidx.recyclerview.widget.A_2
import androidx.recyclerview.widget.q_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.ActivityTransition
import j1.G
import java.io.File
import java.util.Comparator

/**
 * Picks one of several unrelated orderings by type; each branch casts both arguments to its own
 * type, so an element of another type throws ClassCastException.
 */
class SortComparator(val type: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        var i = 1
        val zero = 0
        val minusOne = -1
        when (type) {
            0 -> {
                val aa = (a as File)
                val bb = (b as File)
                // Directories come before files; otherwise names compare ignoring case, so "a.mp3"
                // sorts before "B.mp3".
                return if (aa === bb) 0
                else if (aa.isDirectory && bb.isFile) -1
                else if (aa.isFile && bb.isDirectory) 1
                else aa.name.compareTo(bb.name, true)
            }
            1 ->
                return (a as N0.f_2).b - (b as N0.f_2).b
            2 -> {
                val aa = (a as View)
                val bb = (b as View)
                val elevation = G.f(aa)
                val otherElevation = G.f(bb)
                // A larger G.f value sorts first, giving descending order.
                return if (elevation > otherElevation) minusOne
                else if (elevation < otherElevation) i
                else zero
            }
            3 ->
                return (a as Comparable<Any?>).compareTo(b)
            4 ->
                return String.CASE_INSENSITIVE_ORDER.compare(((a as a8.a_2).a), ((b as a8.a_2).a))
            5 ->
                return (a as q_2).a - (b as q_2).a
            6 -> {
                val aa = a as A_2?
                val bb = b as A_2?
                val first = aa!!
                val recyclerView = first.d
                // Entries whose d is null sort after entries that have one.
                if ((if (recyclerView == null) i else 0) != (if (bb!!.d == null) i else 0)) return if (recyclerView == null) i else minusOne
                // Entries with a set to true come first, then b descending (operands reversed),
                // then c ascending.
                if (first.a != bb.a) return if (first.a) minusOne else i
                val delta = bb.b - first.b
                if (delta != 0) return delta
                val secondDelta = first.c - bb.c
                return if (secondDelta != 0) secondDelta else 0
            }
            7 -> {
                val aa = a as ActivityTransition?
                val bb = b as ActivityTransition?
                Preconditions.checkNotNull(aa)
                Preconditions.checkNotNull(bb)
                val firstA: Int = aa!!.a
                val secondA: Int = bb!!.a
                // Ascending by a, ties broken by b ascending.
                if (firstA != secondA) return if (firstA < secondA) -1 else i
                val firstB: Int = aa.b
                val secondB: Int = bb.b
                if (firstB == secondB) return 0
                return if (firstB < secondB) -1 else i
            }
            8 ->
                return (a as t3.c_2).b - (b as t3.c_2).b
            9 ->
                return (a as String).compareTo(b as String)
            // Only the first element is compared; other elements do not affect order.
            10 ->
                return (a as IntArray)[zero] - (b as IntArray)[zero]
            else ->
                return compareValues((a as x0.b_2).b, (b as x0.b_2).b)
        }
    }
}
