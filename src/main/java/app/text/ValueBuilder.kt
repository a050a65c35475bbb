/*
 * Holds a name string and an int type, and serves several roles at once. It implements two
 * interfaces, joins items using the name as separator, throws a JsonIOException from construct,
 * and passes itself to M5.k_2 in build, which requires a name. toString gives a bracketed form
 * only when type is 3.
 */
package app.text

import com.google.gson.JsonIOException
import java.io.IOException
import java.util.Objects

class ValueBuilder : X6.o_2, l3.d_2 {
    @JvmField
    var name: String?
    @JvmField
    val type: Int

    constructor( ) {
        this.name = null
        this.type = 0
    }
    /**
     * The String argument always becomes the name field and the Int becomes type; both when
     * branches do the same thing.
     */
    constructor(type: String, name: Int) {
        when(name){
            4 -> this.name = type
            else ->{
                this.name = type
            }
        }
        this.type = name

    }
    constructor(name: String?, useGetterAnnotations: Int, requireFinalFields: Boolean) {

        this.type = useGetterAnnotations
        this.name = name
    }
    override fun a(): String? {
        return name
    }
    override fun b(target: l3.c_2?) {

    }
    /**
     * Items are separated by name and not by a comma. Example: name ", " with "a", 1, "b" gives
     * "a, 1, b". If name is null, StringBuilder appends "null" between items, and a null item
     * throws from toCharSequence.
     */
    fun appendAll(builder: java.lang.StringBuilder, iterator: Iterator<*>) {
        try {
            if (iterator.hasNext()) {
                builder.append(toCharSequence(iterator.next()))
                while (iterator.hasNext()) {
                    builder.append(name as CharSequence?)
                    builder.append(toCharSequence(iterator.next()))
                }
            }
        } catch (exception: IOException) {
            throw AssertionError(exception)
        }
    }
    /**
     * Always throws, with name as the message, so it never returns a value.
     */
    override fun construct(): Any? {
        throw JsonIOException(name)
    }
    companion object {
        @JvmStatic
        fun toCharSequence(o: Any?): CharSequence {

            // Objects.requireNonNull throws NullPointerException for a null argument before
            // toString is reached.
            Objects.requireNonNull(o)
            return if (o is CharSequence) o else o.toString()
        }

    }
    fun build(): M5.k_2 {
        // Only name is checked; type may be any value, including 0 from the no-argument
        // constructor.
        if (name  == null) {
            throw java.lang.IllegalArgumentException("Product type must be set")
        }
        return M5.k_2(this)
    }
    fun join(list: List<*>): String {
        val iterator = list.iterator()
        val result = java.lang.StringBuilder()
        appendAll(result, iterator)
        return result.toString()
    }
    override fun toString(): String {
        return when (type) {
             // Type 3 prints, for example, "<abc>" for name "abc"; every other type uses the
             // default Object form.
             3 -> ("<" + name + '>')
             else -> super.toString()
        }
    }

}
