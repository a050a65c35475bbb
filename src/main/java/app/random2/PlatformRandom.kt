/*
 * Supplies AbstractRandom with the calling thread's ThreadLocalRandom, fetched again on every
 * access.
 */
package app.random2

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class PlatformRandom : AbstractRandom() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
