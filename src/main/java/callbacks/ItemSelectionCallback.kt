package callbacks

/**
 * Row events of the video lists, told by the row holders to the screen that shows the list: a tap,
 * a long press (which starts or extends the selection) and a pick from the row's overflow menu.
 */
interface ItemSelectionCallback {
    fun onItemClicked(item: Any)
    fun onItemLongClicked(item: Any)
    fun onMenuAction(itemId: Int, item: Any)
}
