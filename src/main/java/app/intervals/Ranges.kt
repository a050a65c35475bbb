package app.intervals

import model.TimeRange

/**
 * Sorts [ranges] by start and merges those that overlap or touch: [1,3] and [3,5] give [1,5],
 * [1,3] and [4,6] stay apart. The input list is left as it was.
 */
fun mergeRanges(ranges: List<TimeRange>): List<TimeRange> {
    val merged = ArrayList<TimeRange>()
    for (range in ranges.sortedBy { it.start }) {
        val last = merged.lastOrNull()
        if (last == null || range.start > last.end) {
            merged.add(range)
        } else {
            merged[merged.lastIndex] = TimeRange(last.start, maxOf(last.end, range.end))
        }
    }
    return merged
}
