package app.player.ui

// Decompiled SDK/library internals that R8 merged into SortComparator's switch; moved here verbatim
// so SortComparator keeps only the app's kinds. Stays excluded.
import androidx.recyclerview.widget.A_2
import androidx.recyclerview.widget.q_2
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.ActivityTransition
import j1.G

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
            else ->
                return compareValues((a as x0.b_2).b, (b as x0.b_2).b)
