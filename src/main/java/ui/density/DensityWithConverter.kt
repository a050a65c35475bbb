/*
 * Implements Density with a font-scale converter. dp to px multiplies by density. sp to px first
 * turns sp into dp with the converter. px to sp divides by density and then converts dp to sp.
 * Rounding and dp-size conversions are delegated to FormatUtils.
 */
package ui.density

import app.common.AbstractTextHost
import app.format.FormatUtils
import fontscale.FontScaleConverterContract

data class DensityWithConverter(
    override val density: Float, override val fontScale: Float,
    val converter: FontScaleConverterContract
) : Density {

    override fun Float.toPx(): Float = this * density

    override fun Float.roundToPx(): Int = FormatUtils.roundToPx(this, this@DensityWithConverter)

    override fun Long.toDpSize(): Long = FormatUtils.toDpSize(this, this@DensityWithConverter)

    override fun Long.toDp(): Float  = FormatUtils.toDp(this, this@DensityWithConverter)

    override fun Long.spToPx(): Float {
        // 4294967296L is the packed unit type for Sp.
        return when {
            // Any unit other than Sp throws IllegalStateException. Example: 10sp that the
            // converter maps to 12dp, at density 2, gives 24px.
            !TextUnitType.isSameUnit(TextUnitPacking.unitType(this), 4294967296L) ->
                error("Only Sp can convert to Px")
            else -> {
                val sp: Float = TextUnitPacking.unitValue(this@spToPx)
                converter.convertSpToDp(sp) * density
            }
        }
    }

    override fun Float.toSp(): Long {
        val sp = (this / density)
        val adjusted = converter.convertDpToSp(sp)

        // The result is packed with the Sp unit type, so it comes back as an Sp value.
        return AbstractTextHost.packFloat(4294967296L, adjusted)
    }
}
