/*
 * Defines an extension that runs a suspending receiver block and returns its result.
 */
package app.coroutine

internal suspend fun <R, T> R.runRestrictedSuspend(block: suspend R.() -> T): T =
    block()
