package app.capture

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import app.ui.screen.SubmitEntryFunction
import app.ui2.compressCapture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The capture's callback: the image is compressed on the capture executor and handed to
 * [onCaptured] (the upload); the shot count goes up once it returns. A failed capture sets the error flag.
 */
internal class SubmitJob(
    private val scope: CoroutineScope,
    private val onCaptured: SubmitEntryFunction,
    private val capturedState: MutableState<Int>,
    private val errorState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        val (bytes, type) = image.use { compressCapture(it) }
        scope.launch {
            onCaptured(bytes, type)
            capturedState.value += 1
            busyState.value = false
        }
    }

    override fun onError(exception: ImageCaptureException) {
        errorState.value = true
        busyState.value = false
    }
}
