/*
 * Ways a sweep can end; each carries a lowercase string value.
 */
package app.library

enum class SweepOutcome(val value: String) {
    COMPLETED("completed"),
    CANCELLED("cancelled"),
    TRUNCATED("truncated"),
    PERMISSION_LOST("permission_lost"),
}
