/*
 * Maps between sp and dp using two parallel lookup tables, passing each conversion to
 * SyncLock.lookupAndInterpolate with the tables swapped by direction. Equality and hashing compare
 * table contents rather than array identity.
 */
package fontscale

import util.SyncLock
import java.util.Arrays

class FontScaleConverter(
    val fromSpValues: FloatArray,
    val toDpValues: FloatArray
) :
    FontScaleConverterContract {

    init {
        // Mismatched or empty tables are rejected with IllegalArgumentException at construction,
        // so the conversions can assume paired, nonempty arrays.
        require(!(fromSpValues.size != toDpValues.size || fromSpValues.isEmpty())) { "Array lengths must match and be nonzero" }
    }

    /** Convert from DP to SP, given the current font scaling factor.  */
    override fun convertDpToSp(dp: Float): Float {
        return SyncLock.lookupAndInterpolate(dp, toDpValues, fromSpValues)
    }

    /** Convert from SP to DP, given the current font scaling factor.  */
    override fun convertSpToDp(sp: Float): Float {
        return SyncLock.lookupAndInterpolate(sp, fromSpValues, toDpValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is FontScaleConverter) return false
        return (Arrays.equals(fromSpValues, other.fromSpValues)
                && Arrays.equals(toDpValues, other.toDpValues))
    }

    override fun hashCode(): Int {
        // The hash is 31 times the hash of fromSpValues plus the hash of toDpValues, which keeps
        // it consistent with the content-based equals.
        var result = 31 * Arrays.hashCode(fromSpValues)
        result += Arrays.hashCode(toDpValues)
        return result
    }

    override fun toString(): String {
        return ("FontScaleConverter{"
                + "fromSpValues=" + fromSpValues.contentToString()
                + ", toDpValues=" + toDpValues.contentToString()
                + "}")
    }
}
