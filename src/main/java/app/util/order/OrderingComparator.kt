/*
 * Orders Comparable values ascending when order is 0 and descending for any other value.
 * reversed() returns the other shared instance instead of wrapping this one.
 */
package app.util.order

class OrderingComparator(@JvmField val order: Int) : Comparator<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun compare(left: Any, right: Any): Int {
        return when (order) {
            // Inputs that are not Comparable throw ClassCastException. Example: compare(1, 2) is
            // negative when order is 0 and positive otherwise.
            0 -> (left as Comparable<Any>).compareTo(right as Comparable<Any>)
            else -> (right as Comparable<Any>).compareTo(left as Comparable<Any>)
        }
    }

    override fun reversed(): Comparator<Any> {
        return when (order) {
            0 -> REVERSE_ORDER
            else -> NATURAL_ORDER
        }
    }

    companion object {

        @JvmField
        val NATURAL_ORDER: OrderingComparator = OrderingComparator(0)

        @JvmField
        val REVERSE_ORDER : OrderingComparator = OrderingComparator(1)
    }
}
