package app.feedback.model

/**
 * State of one feedback flow, kept by SendFeedBackViewModel and saved as a FeedbackFlowState
 * (phase, terminal, source, category, suboption, flowOpenedEmitted, messageEntryCount,
 * messageEntryEmitted, selectionLocked, submitSnapshot).
 */
class FeedBackState {
    var screenState: ScreenState = ScreenState.INIT
    var pendingAction: PendingAction = PendingAction.NONE
    /** Where the flow was opened from (the "source" extra). */
    var source: String? = null
    /** Level-1 option (category) and level-2 option (suboption). */
    var l1Option: FeedbackOptionRef? = null
    var l2Option: FeedbackOptionRef? = null
    /** Set by the first level-1 pick; a second pick is ignored until the selection is cleared. */
    var isL1Selected = false
    /** The flow-opened screen event was tracked. */
    var introShown = false
    /** Times the message step was entered, and the last of those reported as shown. */
    var messageShownCount = 0
    var renderedGeneration = 0
    var submitSnapshot: FeedbackSubmitSnapshot? = null

    /** Back from the current step to the list below it. */
    fun cancel() {
        when (screenState) {
            ScreenState.MESSAGE_SHOWN -> if (l2Option != null) {
                l2Option = null
                screenState = ScreenState.L2_SHOWN
            } else {
                clearOptionSelection()
            }
            ScreenState.L2_SHOWN -> clearOptionSelection()
            else -> Unit
        }
    }

    /** Drops the chosen options and returns to the level-1 list. */
    fun clearOptionSelection() {
        l1Option = null
        l2Option = null
        isL1Selected = false
        screenState = ScreenState.L1_SHOWN
    }
}
