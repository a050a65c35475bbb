package common

/** The player's repeat modes, in the order the repeat button cycles through them. */
enum class RepeatMode {
    REPEAT_OFF,
    REPEAT_ONE,
    REPEAT_ALL,
}
