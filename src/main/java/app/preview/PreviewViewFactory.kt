package app.preview

import android.content.Context
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

/**
 * The camera preview's view: the back camera is bound to [lifecycleOwner] with the preview and
 * [capture]; the provider is kept in [providerState] so that it can be unbound. A camera that
 * can't be bound sets [errorState]. [scaleType] is the index of a PreviewView.ScaleType.
 */
class PreviewViewFactory(
    private val providerState: MutableState<ProcessCameraProvider?>,
    private val lifecycleOwner: LifecycleOwner,
    private val capture: ImageCapture,
    private val errorState: MutableState<Boolean>,
    private val scaleType: Int,
) : (Context) -> View {
    override fun invoke(context: Context): View {
        val view = PreviewView(context)
        view.scaleType = PreviewView.ScaleType.entries[scaleType]
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            try {
                val provider = future.get()
                val preview = Preview.Builder().build()
                preview.surfaceProvider = view.surfaceProvider
                provider.unbindAll()
                provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                providerState.value = provider
            } catch (e: Exception) {
                errorState.value = true
            }
        }, ContextCompat.getMainExecutor(context))
        return view
    }
}
