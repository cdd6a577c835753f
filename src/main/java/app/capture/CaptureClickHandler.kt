package app.capture

import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import app.ui.screen.SubmitEntryFunction
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope

/** The shutter: one capture at a time, its image handed to [SubmitJob]. */
internal class CaptureClickHandler(
    private val camera: ImageCapture,
    private val executor: ExecutorService,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onCaptured: SubmitEntryFunction,
    private val capturedState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The busy flag is set before takePicture, so a tap during a capture starts no other.
        if (!busyState.value) {
            busyState.value = true
            errorState.value = false
            camera.takePicture(executor, SubmitJob(scope, onCaptured, capturedState, errorState, busyState))
        }
    }
}
