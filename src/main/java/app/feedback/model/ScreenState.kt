package app.feedback.model

/** Step of the feedback flow: nothing shown, level-1 list, level-2 list, message dialog, mail being prepared. */
enum class ScreenState { INIT, L1_SHOWN, L2_SHOWN, MESSAGE_SHOWN, SUBMITTING }
