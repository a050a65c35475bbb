package utils

/** The screens that ask for storage access before showing videos. */
enum class Screen {
    PLAYER
}
