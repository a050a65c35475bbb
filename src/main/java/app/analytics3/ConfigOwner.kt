package app.analytics3

/**
 * Marks the application that owns the app-wide setup (analytics, remote config); screens check for
 * it before using the shared trackers.
 */
interface ConfigOwner
