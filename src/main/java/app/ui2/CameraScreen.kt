package app.ui2

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.activity.ActivityLauncher
import app.i18n.Strings
import app.ui.screen.CodesScreenContent
import app.ui.screen.SubmitEntryFunction
import java.util.concurrent.Executors

/**
 * Full-screen camera dialog (CameraScreen in CameraCapture.kt as an ordinary composable): the
 * camera permission, the shot count, the capture and error flags, one capture thread, the capture
 * config and the camera provider persist across recompositions; each shot goes to [onSubmit].
 */
@Composable
internal fun CameraScreen(s: Strings, onSubmit: SubmitEntryFunction, onClose: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Permission is read only at first composition. Later grants arrive through the launcher's result.
    val hasPermission = remember { mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == 0) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { hasPermission.value = it }
    val shots = remember { mutableStateOf(0) }
    val isCapturing = remember { mutableStateOf(false) }
    val cameraError = remember { mutableStateOf(false) }
    val service = remember { Executors.newSingleThreadExecutor() }
    val photoCapture = remember { ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build() }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // Registered once; the executor stops and the camera is released when the dialog leaves.
    DisposableEffect(Unit) {
        onDispose {
            service.shutdown()
            cameraProvider.value?.unbindAll()
        }
    }
    Dialog(onClose, DialogProperties(usePlatformDefaultWidth = false)) {
        CodesScreenContent(
            s.fieldAgent, hasPermission, onClose, ActivityLauncher(permissionLauncher, Manifest.permission.CAMERA), cameraProvider,
            lifecycleOwner, photoCapture, cameraError, shots, isCapturing, service, scope, onSubmit,
        ).Content()
    }
}
