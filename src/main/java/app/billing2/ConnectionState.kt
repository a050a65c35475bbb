package app.billing2

/** Connection state of the billing client as the manager tracks it. */
enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    CLOSED
}
