package app.player2

/** What the previous button does: restart the item playing, or go to the item before it. */
enum class SeekAction {
    RESTART_CURRENT,
    PREVIOUS_ITEM,
}
