/*
 * Packs a color into one Long and reads it back. The low six bits pick a color space from
 * ColorSpaces.byId, and the other bits hold the components in one of two layouts. When that index
 * is 0, alpha, red, green and blue are 8-bit fields from bit 56 down to bit 32. For any other
 * index, red, green and blue are half floats at bits 48, 32 and 16, and alpha is a 10-bit field at
 * bit 6. The getters decode either layout, convert and withAlpha rebuild values from what they
 * decode, and describe prints all five parts.
 */
package app.ui.graphics

import app.ui.graphics.colorspace.ColorConnector
import app.ui.graphics.colorspace.ColorModel
import app.ui.graphics.colorspace.ColorSpace
import app.ui.graphics.colorspace.ColorSpaces
import app.ui.graphics.colorspace.IdentityConnector
import app.ui.graphics.colorspace.RgbColorSpace
import app.ui.graphics.colorspace.RgbConnector

@JvmInline
value class Color2(val packedValue: Long) {

    override fun toString(): String {
        return describe(packedValue)
    }

    companion object {
        val Black: Long = ShapeHolder.packArgb(0xFF000000L)
        val DarkGray: Long = ShapeHolder.packArgb(0xFF444444L)
        val Gray: Long = ShapeHolder.packArgb(0xFF888888L)
        val LightGray: Long = ShapeHolder.packArgb(0xFFCCCCCCL)
        val White: Long = ShapeHolder.packArgb(0xFFFFFFFFL)
        val Red: Long = ShapeHolder.packArgb(0xFFFF0000L)
        val Green: Long = ShapeHolder.packArgb(0xFF00FF00L)
        val Blue: Long = ShapeHolder.packArgb(0xFF0000FFL)
        val Yellow: Long = ShapeHolder.packArgb(0xFFFFFF00L)
        val Cyan: Long = ShapeHolder.packArgb(0xFF00FFFFL)
        val Magenta: Long = ShapeHolder.packArgb(0xFFFF00FFL)
        /**
         * Shifting zero leaves zero, so every bit is clear: index 0 selects the 8-bit layout, and
         * all four components, alpha included, read as 0.
         */
        val Transparent: Long = 0L shl 32
        val Unspecified: Long = ShapeHolder.packComponents(0.0f, 0.0f, 0.0f, 0.0f, ColorSpaces.Unspecified)

        /**
         * Returns l unchanged when the two spaces compare equal. The sRGB-to-perceptual and
         * perceptual-to-sRGB pairs use prebuilt connectors. Any other pair gets a connector built
         * here: RgbConnector when both spaces use the RGB model, the general ColorConnector
         * otherwise. Every path decodes the four components from l and lets the chosen connector
         * pack the result.
         */
        fun convert(l: Long, destination: ColorSpace): Long {
            val source = getColorSpace(l)
            if (destination == source) {
                return l
            }
            val srgb = ColorSpaces.Srgb
            val connector: ColorConnector
            if (source === srgb) {
                if (destination === srgb) {
                    connector = ColorConnector.SrgbIdentity
                    return connector.transformToColor(getRed(l), getGreen(l), getBlue(l), getAlpha(l))
                }
                if (destination === ColorSpaces.PerceptualSpace) {
                    connector = ColorConnector.SrgbToPerceptual
                    return connector.transformToColor(getRed(l), getGreen(l), getBlue(l), getAlpha(l))
                }
            } else if (source === ColorSpaces.PerceptualSpace && destination === srgb) {
                connector = ColorConnector.PerceptualToSrgb
                return connector.transformToColor(getRed(l), getGreen(l), getBlue(l), getAlpha(l))
            }
            if (source === destination) {
                val identity = ColorConnector.SrgbIdentity
                connector = IdentityConnector(source, source, 1)
            } else {
                val sourceModel = source.modelId
                val rgb = ColorModel.Rgb
                connector = if (ColorModel.isSame(sourceModel, rgb) && ColorModel.isSame(destination.modelId, rgb))
                    RgbConnector(source as RgbColorSpace, destination as RgbColorSpace, 0)
                else ColorConnector(source, destination, 0)
            }
            return connector.transformToColor(getRed(l), getGreen(l), getBlue(l), getAlpha(l))
        }

        /**
         * Keeps the color space and the decoded red, green and blue, and packs them again with the
         * new alpha.
         */
        fun withAlpha(alpha: Float, l: Long): Long {
            return ShapeHolder.packComponents(getRed(l), getGreen(l), getBlue(l), alpha, getColorSpace(l))
        }

        /**
         * Compares raw bits, so the same visible color packed in two different spaces counts as
         * different.
         */
        fun isSameBits(l: Long, l1: Long): Boolean {
            return l == l1
        }

        /**
         * Example: in the 10-bit layout a field of 0x3FF gives 1.0 and 512 gives 512/1023, about
         * 0.5. In the 8-bit layout 0x80 gives 128/255.
         */
        fun getAlpha(l: Long): Float {
            return if ((0x3fL and l) == 0L) {
                (((l ushr 56) and 0xffL).toULong().toFloat() / 255.0f)
            } else {
                (((l ushr 6) and 0x3ffL).toULong().toFloat() / 1023.0f)
            }
        }

        fun getBlue(l: Long): Float {
            val v = l and 0x3fL
            return if (v == 0L) {
                (((l ushr 32) and 0xffL).toULong().toFloat() / 255.0f)
            } else
                Float16.halfToFloat(((l ushr 16) and 0xffffL).toInt().toShort())
        }

        fun getColorSpace(l: Long): ColorSpace {
            val referenceValues = ColorSpaces.referenceValues
            val lIdx = l and 0x3fL
            // The mask keeps the index within 0 to 63, and that index picks the entry in byId.
            return ColorSpaces.byId[lIdx.toInt()]
        }

        fun getGreen(l: Long): Float {
            val v = l and 0x3fL
            return if (v == 0L) {
                (((l ushr 40) and 0xffL).toULong().toFloat() / 255.0f)
            } else Float16.halfToFloat(((l ushr 32) and 0xffffL).toInt().toShort())
        }

        fun getRed(l: Long): Float {
            val v = l and 0x3fL
            // Red sits in the top bits in both layouts, so only the field width changes: 8 bits
            // for index 0, a 16-bit half float otherwise.
            return if (v == 0L) {
                (((l ushr 48) and 0xffL).toULong().toFloat() / 255.0f)
            } else Float16.halfToFloat(((l ushr 48) and 0xffffL).toInt().toShort())
        }

        /**
         * Builds the form Color(r, g, b, a, name) from the decoded floats and the color space's
         * name; toString delegates here.
         */
        fun describe(l: Long): String {

            val sb = StringBuilder("Color(")
            sb.append(getRed(l));
            sb.append(", ");
            sb.append(getGreen(l));
            sb.append(", ");
            sb.append(getBlue(l));
            sb.append(", ");
            sb.append(getAlpha(l));
            sb.append(", ");
            sb.append(getColorSpace(l).name);
            sb.append(')');
            return sb.toString()
        }
    }
}
