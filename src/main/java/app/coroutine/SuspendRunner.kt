/*
 * Defines an inline extension that runs a suspending receiver block and returns its result.
 */
package app.coroutine

public inline suspend fun <R, T> R.runSuspend(block: suspend R.() -> T): T =
    block()
