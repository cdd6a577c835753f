/*
 * Renders a string as a black-on-white QR bitmap, and returns null if encoding or bitmap creation
 * throws.
 */
package app.crm.viewmodel

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeGenerator {
    @JvmStatic
    fun encodeQr(size: Int, content: String): Bitmap? = runCatching {
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1,
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)

        // The dimensions are read back from the matrix rather than assumed to equal size.
        val w = matrix.width
        val h = matrix.height
        // Pixels are row-major: with w = 4, index 9 maps to column 1, row 2.
        val pixels = IntArray(w * h) { i ->
            if (matrix.get(i % w, i / w)) Color.BLACK else Color.WHITE
        }
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, w, 0, 0, w, h)
        }
    }.getOrNull()
}
