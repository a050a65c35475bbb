/*
 * Holds an immutable set of conditions: a network type code, four boolean requirements, two
 * content-trigger delays and a set of ContentUriTrigger. The values are assigned once in the init
 * block. equals and hashCode both use all eight fields, so instances work as value keys. NONE is
 * the shared default instance.
 */
package app.video.ui

import app.animation.EnumHashes
import app.collections.ImmutableEmptySet

class Constraints(
    requiredNetworkType: Int,
    requiresCharging: Boolean,
    requiresDeviceIdle: Boolean,
    requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean,
    contentTriggerUpdateDelayMillis: Long,
    contentTriggerMaxDelayMillis: Long,
    contentUriTriggers: Set<ContentUriTrigger>
) {
    /**
     * These are declared without initializers. The init block at the end assigns every one from
     * the constructor parameters.
     */
    val contentTriggerMaxDelayMillis: Long
    val contentTriggerUpdateDelayMillis: Long
    val contentUriTriggers: Set<ContentUriTrigger>
    val requiredNetworkType: Int
    val requiresBatteryNotLow: Boolean
    val requiresCharging: Boolean
    val requiresDeviceIdle: Boolean
    val requiresStorageNotLow: Boolean

    companion object {
        @JvmField
        val NONE = Constraints(1, false, false, false, false, -1, -1, ImmutableEmptySet.INSTANCE)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match, so a subclass instance never equals a Constraints.
        if (other == null || Constraints::class.java != other.javaClass) return false
        val constraints = other as Constraints
        // The trigger set is compared only after every scalar field matches. Set equality ignores
        // element order.
        if (this.requiresCharging == constraints.requiresCharging && this.requiresDeviceIdle == constraints.requiresDeviceIdle && this.requiresBatteryNotLow == constraints.requiresBatteryNotLow && this.requiresStorageNotLow == constraints.requiresStorageNotLow && this.contentTriggerUpdateDelayMillis == constraints.contentTriggerUpdateDelayMillis && this.contentTriggerMaxDelayMillis == constraints.contentTriggerMaxDelayMillis && this.requiredNetworkType == constraints.requiredNetworkType) {
            return this.contentUriTriggers == constraints.contentUriTriggers
        }
        return false
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, and booleans add 1 or 0. Each Long adds
        // its high and low 32 bits xored together. For example, -1 gives 0xFFFFFFFF00000000, which
        // truncates to 0.
        var result = (EnumHashes.hashOf(this.requiredNetworkType) * 31) + (if (this.requiresCharging) 1 else 0)
        result = (result * 31) + (if (this.requiresDeviceIdle) 1 else 0)
        result = (result * 31) + (if (this.requiresBatteryNotLow) 1 else 0)
        result = (result * 31) + (if (this.requiresStorageNotLow) 1 else 0)
        val updateDelay = this.contentTriggerUpdateDelayMillis
        result = (result * 31) + (updateDelay xor (updateDelay ushr 32)).toInt()
        val maxDelay = this.contentTriggerMaxDelayMillis
        return ((result * 31) + ((maxDelay ushr 32) xor maxDelay).toInt()) * 31 + this.contentUriTriggers.hashCode()
    }

    init {
        this.requiresCharging = requiresCharging
        this.requiresDeviceIdle = requiresDeviceIdle
        this.requiresBatteryNotLow = requiresBatteryNotLow
        this.requiresStorageNotLow = requiresStorageNotLow
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis
        this.contentUriTriggers = contentUriTriggers
        this.requiredNetworkType = requiredNetworkType
    }
}
