/*
 * Turns a map entry into key=value text, hiding the value of any key listed in
 * EventManager.sensitiveKeys.
 */
package app.analytics

class MapEntryFormatter : (Map.Entry<*, *>) -> String {
    override fun invoke(entry: Map.Entry<*, *>): String {
        val value = entry.value.toString()
        // A sensitive key with the value "abc" prints as key=<len=3>.
        return if (EventManager.sensitiveKeys.contains(entry.key)) {
            "${entry.key}=<len=${value.length}>"
        } else {
            "${entry.key}=$value"
        }
    }

    companion object {
        @JvmField
        val instance = MapEntryFormatter()
    }
}
