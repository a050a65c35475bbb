/*
 * Holds one mutable Int; toString prints its value and hex hash.
 */
package app.compose.lambda

internal class IntBox {
    @JvmField
    var element: Int = 0

    override fun toString(): String = "IntRef(element = $element)@" + hashCode().toString(16)

}
