package app.feedback2

/** LiveData payload consumed once: the observer sets [handled] before acting on [content]. */
class OneShotEvent(val content: Any?, var handled: Boolean = false)
