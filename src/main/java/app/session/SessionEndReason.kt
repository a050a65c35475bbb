package app.session

/** Why a background-playback session ended, as sent with its analytics. */
enum class SessionEndReason(val value: String) {
    PLAYER_REOPENED("player_reopened"),
    USER_STOPPED("user_stopped"),
}
