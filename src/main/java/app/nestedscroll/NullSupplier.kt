/*
 * A no-argument function object whose invoke returns null every time.
 */
package app.nestedscroll

object NullSupplier : () -> Any? {
    override fun invoke(): Any? = null
}
