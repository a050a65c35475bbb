/*
 * A single function object whose behaviour is chosen by kind, and every kind uses the captured
 * root. The argument is cast to the type that kind expects, so an argument of the wrong type
 * throws ClassCastException.
 */
package app.library

import com.lantarix.pivideoplayer.helpers.PiException

// One lambda body per kind, all sharing the captured root string
internal class RootPathPredicate(
    private val root: String,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(v: Any?): Any? =
        when (kind) {
            // Kinds 0, 2 and 3 run this same test. It is true only for strings below root at a '/'
            // boundary, so root itself and a sibling such as root + "x" give false.
            0 -> {
                val str = v as String
                str.length > root.length && str.startsWith(root) && str[root.length] == '/'
            }
            1 -> {
                // An entry matches when its value is null or equal to root, or when its key lies
                // below root.
                val (key, value) = v as Map.Entry<String, String?>
                value == null || value == root ||
                    (key.length > root.length && key.startsWith(root) && key[root.length] == '/')
            }
            2 -> {
                val str = v as String
                str.length > root.length && str.startsWith(root) && str[root.length] == '/'
            }
            3 -> {
                val str = v as String
                str.length > root.length && str.startsWith(root) && str[root.length] == '/'
            }
            // Wraps the throwable in a PiException that names root, logs it through AdsFlags.log,
            // and returns Unit.
            4 -> {
                val th = v as Throwable
                AdsFlags.log(PiException("$root failed; switched off for this process", th))
                Unit
            }
            // Returns the part of root covered by the range; a range outside root's bounds throws.
            5 -> {
                root.substring(v as IntRange)
            }
            else -> {
                (v as PreferenceEditor).set(PreferenceKeys.root, PreferenceValues.of(root))
                // Any other kind stores root under PreferenceKeys.root through the editor, then
                // yields Unit.
                Unit
            }
        }
}
