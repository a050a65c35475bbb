package app.analytics

/** Orders slot specs by their slot index, so param_1 is filled first. */
class SlotOrderComparator : Comparator<EventParam> {
    override fun compare(a: EventParam, b: EventParam): Int = a.index.compareTo(b.index)
}
