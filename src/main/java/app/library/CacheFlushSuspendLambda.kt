/*
 * Suspending function that calls target.q and returns its Unit result.
 */
package app.library

suspend fun flushCache(target: da.l_2): Unit = target.q()
