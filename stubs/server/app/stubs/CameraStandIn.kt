// Stand-in for the camera device under Robolectric, which has none: a shadow of CameraX's
// ImageCapture whose takePicture(executor, callback) hands the callback, on that executor, the
// frame a test put in [CameraStandIn.frame] as a camera's capture comes: one JPEG plane and the
// rotation that turns it upright. Tests that capture add it with @Config(shadows = [CameraStandIn::class]).
package app.stubs

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ImageCapture::class)
class CameraStandIn {
    companion object {
        /** What the sensor sees at the next capture, and the rotation it reports. */
        @JvmStatic var frame: Pair<Bitmap, Int>? = null
    }

    @Implementation
    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        val (bitmap, rotation) = frame!!
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        executor.execute { callback.onCaptureSuccess(Capture(jpeg, bitmap.width, bitmap.height, rotation)) }
    }

    private class Capture(jpeg: ByteArray, private val width: Int, private val height: Int, rotation: Int) : ImageProxy {
        private val plane = object : ImageProxy.PlaneProxy {
            private val buffer = ByteBuffer.wrap(jpeg)
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = buffer
        }
        private val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, rotation, Matrix(), 0)
        private var crop = Rect(0, 0, width, height)

        override fun close() {}
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = height
        override fun getWidth() = width
        override fun getPlanes() = arrayOf(plane)
        override fun getImageInfo(): ImageInfo = info
        override fun getImage(): Image? = null
    }
}
