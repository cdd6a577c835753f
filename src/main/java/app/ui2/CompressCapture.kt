/*
 * Turns a camera capture into upload bytes: plane 0 is decoded to a bitmap, rotated by the frame's
 * rotation, shrunk if needed, and re-encoded at quality 85, returned with its MIME type.
 */
package app.ui2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

// Rotates upright, scales the longer side down to 1600 px and encodes the capture
fun compressCapture(image: ImageProxy): Pair<ByteArray, String> {
    val buffer = image.planes[0].buffer
    // Copies plane 0's remaining bytes so BitmapFactory can decode them as one encoded image.
    val bytes = ByteArray(buffer.remaining())
    buffer.get(bytes)
    var decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    val rotation = image.imageInfo.rotationDegrees
    // At 0 degrees no rotated copy is made; other angles get a filtered copy.
    if (rotation != 0) {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        decodeByteArray =
            Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.width, decodeByteArray.height, matrix, true)
    }
    val max = Math.max(decodeByteArray.width, decodeByteArray.height)
    // A 4000x3000 frame gives scale 0.4 and becomes 1600x1200; a longer side of 1600 or less is
    // left as it is.
    if (max > 1600) {
        val scale = 1600.0f / max.toFloat()
        decodeByteArray = Bitmap.createScaledBitmap(
            decodeByteArray,
            (decodeByteArray.width.toFloat() * scale).roundToInt(),
            (decodeByteArray.height.toFloat() * scale).roundToInt(),
            true
        )
    }
    val byteArrayOutputStream = ByteArrayOutputStream()
    val pair: Pair<Bitmap.CompressFormat, String>
    // API 30 and later get lossy WebP and older versions get JPEG, so the MIME type follows the
    // chosen format.
    if (Build.VERSION.SDK_INT >= 30) {
        pair = Pair(Bitmap.CompressFormat.WEBP_LOSSY, "image/webp")
    } else {
        pair = Pair(Bitmap.CompressFormat.JPEG, "image/jpeg")
    }
    val format = pair.first
    val mimeType = pair.second
    decodeByteArray.compress(format, 85, byteArrayOutputStream)
    return Pair(byteArrayOutputStream.toByteArray(), mimeType)
}
