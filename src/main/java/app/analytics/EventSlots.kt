package app.analytics

/**
 * One event's slot mapping. `excludedKeys` lists parameters that are never mapped to a slot and
 * are not reported as unmapped.
 */
data class EventSlots(val slots: List<EventParam>, val excludedKeys: Set<String>) {
	/**
	 * With no excluded keys, every key without a slot is reported as unmapped.
	 */
	constructor(slots: List<EventParam>) : this(slots, emptySet())
}
