/*
 * True only when the value is strictly below the threshold: with threshold 100, 99 passes and 100
 * fails.
 */
package app.library

internal class ThresholdPredicate(private val threshold: Long) : (Long) -> Boolean {
    override fun invoke(v: Long): Boolean = v < threshold
}
