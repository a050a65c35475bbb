package app.update.install

/** State of the current in-app update flow, shared by UpdateNudgeManager and its listeners. */
object UpdateFlowState {
    /** Play's update dialog was opened and its download or restart is not over. */
    @Volatile
    var flowActive = false

    /** The result of the update dialog came back. */
    @Volatile
    var resultHandled = false

    /** The user accepted the update in the dialog. */
    @Volatile
    var acceptedFlag = false

    /** One-time nudge stages already reported in this process. */
    val firedStages: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
}
