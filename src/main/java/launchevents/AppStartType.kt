package launchevents

/** How the process start relates to its first activity. */
enum class AppStartType {
    UI,
    BACKGROUND,
    AMBIGUOUS,
}
