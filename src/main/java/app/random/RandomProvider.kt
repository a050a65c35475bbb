/*
 * Gives a java.util.Random taken from a holder owned by the instance, read again on every access
 * of random.
 */
package app.random

import java.util.Random

class RandomProvider : AbstractRandom() {
    @JvmField
    val randomHolder = ThreadLocalRandomHolder(0)

    override val random: Random
        get() = randomHolder.get() as Random
}
