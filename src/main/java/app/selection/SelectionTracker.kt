package app.selection

/**
 * The selected rows of a list, kept by key so a selection survives the list being replaced by an
 * updated copy.
 */
class SelectionTracker<T, K>(val keySelector: (T) -> K) {

    val selectedKeys: LinkedHashSet<K> = LinkedHashSet()

    /** The selected keys, under the name the search screen's action mode uses. */
    val selected: LinkedHashSet<K> get() = selectedKeys

    /** Selects every item of [list]. */
    fun selectAll(list: List<T>) {
        list.forEach { selectedKeys.add(keySelector(it)) }
    }

    /** The positions in [list] of the selected items. */
    fun selectedPositions(list: List<T>): List<Int> = removeSelectedIndices(list)

    fun isSelected(item: T): Boolean = keySelector(item) in selectedKeys

    /** Selects an unselected item and unselects a selected one. */
    fun toggle(item: T) {
        val key = keySelector(item)
        if (!selectedKeys.remove(key)) selectedKeys.add(key)
    }

    /** The selected items of [list], in list order. */
    fun selectedItems(list: List<T>): ArrayList<T> = list.filterTo(ArrayList()) { isSelected(it) }

    /** The positions in [list] of the selected items. */
    fun removeSelectedIndices(list: List<T>): List<Int> = list.indices.filter { isSelected(list[it]) }

    /**
     * Drops the keys whose items are no longer in [list]; true when any was dropped.
     */
    fun pruneStale(list: List<T>): Boolean {
        val present = list.mapTo(HashSet()) { keySelector(it) }
        return selectedKeys.retainAll(present)
    }
}
