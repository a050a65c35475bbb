package listener

/** Marks the player screen that the player view's background-play toggle acts on. */
interface BackgroundPlaybackToggleListener
