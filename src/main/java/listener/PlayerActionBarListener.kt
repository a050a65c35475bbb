package listener

/** Marks the player screen that the player view's action bar (close, rotate, PiP, speed) acts on. */
interface PlayerActionBarListener
