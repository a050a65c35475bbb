/*
 * Keys a cache on an imageVector together with an int configFlags, so the same vector under
 * different flags gets a separate entry; equals and hashCode both use exactly these two fields.
 */
package app.ui.cache

import g0.f_2

class ImageVectorCacheKey(
    val imageVector: f_2,
    val configFlags: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageVectorCacheKey) return false

        if (this.imageVector != other.imageVector) return false
        return configFlags == other.configFlags
    }

    override fun hashCode(): Int {
        var result = imageVector.hashCode()
        result = 31 * result + configFlags
        return result
    }

    override fun toString(): String {
        return "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags)"
    }
}
