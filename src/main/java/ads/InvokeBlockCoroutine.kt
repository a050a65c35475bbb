/*
 * Lets suspending code run a plain block; the block's return value is discarded.
 */
package ads

internal suspend fun invokeBlockCoroutine(block: () -> Any){
    block()
}
