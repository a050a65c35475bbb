/*
 * Checks DelegatingComparator and MediaSortComparator on three fixed MediaItems. Their numeric
 * arguments rank differently from column to column, so each mode yields a distinct id sequence.
 * sorted casts the comparator to Comparator<MediaItem> and maps the result to ids, so every
 * assertion reads as an id order. Each mode number appears with its counterpart that gives the
 * reverse order.
 */
package com.lantarix.pivideoplayer.helpers

import app.model.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The list sort's rules (SortHelper.sortList's comparators): titles ignore case, and each of date
 * added, duration and size sorts both ways.
 */
class SortRulesTest {
    /**
     * In the fourth and fifth arguments the rank is b, c, a; in the sixth it is a, c, b.
     */
    private val a = MediaItem(1, "beach.mp4", "/s/beach.mp4", 3000L, "1700000300", 10L)
    private val b = MediaItem(2, "Alps.mp4", "/s/Alps.mp4", 1000L, "1700000100", 30L)
    private val c = MediaItem(3, "city.mp4", "/s/city.mp4", 2000L, "1700000200", 20L)
    private val videos = listOf(a, b, c)

    @Suppress("UNCHECKED_CAST")
    private fun sorted(comparator: Comparator<*>) = videos.sortedWith(comparator as Comparator<MediaItem>).map { it.id }

    @Test
    fun eachModeSortsItsKeyBothWays() {
        // Ignoring case, the titles order as Alps, beach, city, giving ids 2, 1, 3; mode 1 gives
        // the reverse.
        assertEquals(listOf(2, 1, 3), sorted(DelegatingComparator(String.CASE_INSENSITIVE_ORDER, 0)))
        assertEquals(listOf(3, 1, 2), sorted(DelegatingComparator(String.CASE_INSENSITIVE_ORDER, 1)))
        // Modes 1 and 4, 2 and 5, and 3 and 6 give reversed id orders.
        assertEquals(listOf(2, 3, 1), sorted(MediaSortComparator(1)))
        assertEquals(listOf(1, 3, 2), sorted(MediaSortComparator(4)))
        assertEquals(listOf(2, 3, 1), sorted(MediaSortComparator(2)))
        assertEquals(listOf(1, 3, 2), sorted(MediaSortComparator(5)))
        assertEquals(listOf(1, 3, 2), sorted(MediaSortComparator(3)))
        assertEquals(listOf(2, 3, 1), sorted(MediaSortComparator(6)))
    }
}
