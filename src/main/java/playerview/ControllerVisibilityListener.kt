package playerview

/** Marks the player screen that follows the player view's controller showing and hiding. */
interface ControllerVisibilityListener
