package pip

/** Why a picture-in-picture stay ended, as sent with its analytics. */
enum class PipExitReason(val value: String) {
    DISMISSED("dismissed"),
    EXPANDED_TO_FULLSCREEN("expanded_to_fullscreen"),
    SWITCHED_TO_BG("switched_to_bg"),
    ERROR("error"),
    UNKNOWN("unknown"),
}
