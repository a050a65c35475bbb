/*
 * Offers shared empty arrays and binary searches over the first size elements of sorted int or
 * long arrays.
 */
package app.util.collections

internal class ArrayUtils private constructor() {
    companion object {
        @JvmField
        val EMPTY_INTS: IntArray = IntArray(0)
        @JvmField
        val EMPTY_LONGS: LongArray = LongArray(0)
        @JvmField
        val EMPTY_OBJECTS: Array<Any?> = arrayOfNulls(0)

        // Returns the index of value, or the bitwise complement of its insertion point.
        @JvmStatic
        fun binarySearchInts(size: Int, value: Int, array: IntArray): Int {
            var size = size
            var lo = 0
            var hi = size - 1
            while (lo <= hi) {
                // ushr binds more loosely than +, so this is (lo + hi) ushr 1, and the unsigned
                // shift keeps the midpoint non-negative even if the sum overflows.
                val mid = lo + hi ushr 1
                val midVal = array[mid]
                if (midVal < value) {
                    lo = mid + 1
                } else if (midVal > value) {
                    hi = mid - 1
                } else return mid
            }
            // When the value is not found, e.g. [2, 5, 9] with size 3 and value 6, the search ends
            // at lo 2 and returns -3, and inv() on that gives back 2; a size of 0 returns -1.
            size = lo.inv()
            return size
        }

        // Returns the index of value, or the bitwise complement of its insertion point.
        @JvmStatic
        fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
            var size = size
            var lo = 0
            var hi = size - 1
            while (lo <= hi) {
                val mid = lo + hi ushr 1
                val midVal = array[mid]
                if (midVal < value) {
                    lo = mid + 1
                } else if (midVal > value) {
                    hi = mid - 1
                } else return mid
            }
            // This uses the same complement as binarySearchInts, so a negative result means the
            // value is absent.
            size = lo.inv()
            return size
        }
    }
}
