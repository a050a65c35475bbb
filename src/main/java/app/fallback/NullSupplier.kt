package app.fallback

/**
 * A no-argument function that always returns null.
 */
object NullSupplier : () -> Any? {
    /**
     * Holds no state, so the single instance can be shared by every caller.
     */
    override fun invoke(): Any? = null
}
