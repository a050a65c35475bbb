package app.feedback.model

/** Terminal action that claimed the flow; only the first one is reported. */
enum class PendingAction { NONE, ABANDONED, FAILED, HANDOFF }
