/*
 * Holds a playback damage report with value equality over all four fields: end error text, damaged
 * spot count, affected seconds and whether viewing went past the damage.
 */
package com.lantarix.pivideoplayer.helpers

class DamageSummary(val endError: String, val damagedSpots: Int, val affectedSeconds: Int, val watchedPastDamage: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DamageSummary) return false
        if (damagedSpots != other.damagedSpots) return false
        if (affectedSeconds != other.affectedSeconds) return false
        if (watchedPastDamage != other.watchedPastDamage) return false
        if (endError != other.endError) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in order with multiplier 31; for example, 2 spots and 5 seconds give
        // 2*31+5 = 67 before the flag and text are mixed in.
        var result = damagedSpots
        result = result * 31 + affectedSeconds
        result = result * 31 + watchedPastDamage.hashCode()
        result = result * 31 + endError.hashCode()
        return result
    }

    override fun toString(): String =
        "Summary(damagedSpots=$damagedSpots, affectedSeconds=$affectedSeconds, watchedPastDamage=$watchedPastDamage, endError=$endError)"
}
