package app.library

/** Whether the settings screen asked for full storage access before a rescan. */
enum class PromptState { NONE, ASKED }
