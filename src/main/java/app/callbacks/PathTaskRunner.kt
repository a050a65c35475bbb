package app.callbacks

import com.inmobi.media.r1

/** Runnable dispatching based on the same integer selector. */
class PathTaskRunner(private val path: String, private val kind: Int) : Runnable  {
    override fun run() {
        when (kind) {
            // Kind 0 goes to r1; every other value, negatives included, goes to u8.z_2.
            0 -> r1.b(path)
            else -> u8.z_2.b(path)
        }
    }
}
