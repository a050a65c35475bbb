/*
 * Wraps the inherited a and c in synchronized blocks on the lock field, so concurrent callers of
 * either method run one at a time.
 */
package app.pool

import N0.d_2

class SynchronizedPool<T : Any>(size: Int) : d_2<T>(size) {
    @JvmField val lock = Any()

    override fun a(): T? {
        synchronized(this.lock) {
            val result: T? = super.a()
            return result
        }
    }

    override fun c(instance: T): Boolean {
        synchronized(this.lock) {
            val result: Boolean = super.c(instance)
            return result
        }
    }
}
