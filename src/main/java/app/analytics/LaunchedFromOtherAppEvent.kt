/*
 * Callable that, when run, sends play_activity_viewed with the launched-from-another-app flag as
 * "true" or "false".
 */
package app.analytics


class LaunchedFromOtherAppEvent(private val launchedFromOtherApp: Boolean): () -> Any? {

    override fun invoke(): Any? {
        val props = linkedMapOf(

            "launched_from_other_app" to  launchedFromOtherApp.toString(),

            )
        EventManager.trackEvent("play_activity_viewed",props)
        return Unit
    }
}
