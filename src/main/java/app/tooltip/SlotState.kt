package app.tooltip

/** Whether a screen's tooltip slot is free or held by the tooltip that is showing. */
enum class SlotState {
    OPEN,
    CLAIMED,
}
