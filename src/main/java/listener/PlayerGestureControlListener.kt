package listener

/** Marks the player screen that the player view reports its gestures to (brightness, volume, seek). */
interface PlayerGestureControlListener
