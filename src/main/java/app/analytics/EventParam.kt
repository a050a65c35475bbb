package app.analytics

/** Value type of a slot parameter. */
enum class ParamType { STRING, INT, DOUBLE, BOOLEAN }

/**
 * One param_N slot of an event: the named param [key] is also sent as "param_[index]".
 * [flags] is the default-argument mask EventCatalog passes: bit 0x10 set means `disabled` was left
 * at its default (false); only a spec built without that bit (os_version) is disabled.
 */
data class EventParam(
    val index: Int,
    val key: String,
    val type: ParamType,
    val sinceVersion: String,
    val flags: Int
) {
    val disabled: Boolean get() = flags and 0x10 == 0
}
