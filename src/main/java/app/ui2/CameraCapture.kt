/*
 * Builds a full-screen camera dialog whose state is kept in slots that survive recomposition: a
 * permission flag, a lens index, capture and torch flags, a camera provider slot, one
 * single-thread executor and one photo capture configuration. Each slot is created only when the
 * composer returns Slots.EMPTY and is then stored, so later passes get the same objects back. A
 * permission launcher reports results through a remembered handler built with the permission flag.
 * These objects and the coroutine scope go to CameraContent inside the dialog, and onClose serves
 * as both the dialog's close callback and a CameraContent argument.
 */
package app.ui2

import android.content.Context
import androidx.camera.core.impl.N_2
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.fragment.app.Z_2
import androidx.lifecycle.LifecycleOwner
import app.auth3.PermissionResultHandler
import app.i18n.Strings
import app.ui.FullScreenDialog
import app.ui.PermissionCheck
import app.ui.graphics.DispatchLambda
import app.ui.screen.CameraContent
import app.ui.screen.SubmitEntryFunction
import capture.PhotoCapture
import composition.ComposeHelpers
import dialogs.DialogOptions
import lambdas.ComposableLambdaFactory
import layout.CameraScreenRestart
import runtime.ComposeSession
import runtime.Effects
import runtime.ScopeHolder
import runtime.Slots
import runtime.StateHolder
import runtime.StatePolicy
import support.CaptureConfigBuilder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun CameraScreen(s: Strings, onSubmit: SubmitEntryFunction?, onClose: () -> Unit, composer: ComposeSession, changed: Int) {
    composer.startRestartGroup(1934077431)
    val context = composer.consume(LocalContext) as Context
    val lifecycleOwner = composer.consume(LocalLifecycleOwner) as LifecycleOwner
    // The coroutine scope holder is looked up under two group keys and created from the
    // composition context only if nothing is stored yet; the two end(false) calls that follow
    // balance those groups.
    val scopeRemembered = ComposeHelpers.rememberedInGroups(773894976, -492369756, composer)
    val empty = Slots.EMPTY
    val scopeHolder = if (scopeRemembered == empty) ComposeHelpers.rememberScopeHolder(Effects.compositionContext(composer), composer) else scopeRemembered
    composer.end(false)
    val scope = (scopeHolder as ScopeHolder).coroutineScope
    composer.end(false)
    composer.startReplaceableGroup(-1114971152)
    var permissionRemembered = composer.rememberedValue()
    val policy = StatePolicy.STRUCTURAL
    if (permissionRemembered == empty) {
        // Seeded once from the camera permission check, true only when the check returns 0;
        // recomposition does not re-check, so later changes must come through writes to this
        // state.
        permissionRemembered = Effects.mutableStateOf(PermissionCheck.check(context, "android.permission.CAMERA") == 0, policy)
        composer.updateRememberedValue(permissionRemembered)
    }
    val hasPermission = permissionRemembered as StateHolder
    composer.end(false)
    val contract = Z_2(2)
    composer.startReplaceableGroup(-1114962666)
    var permissionResultRemembered = composer.rememberedValue()
    if (permissionResultRemembered == empty) {
        // Remembered so the launcher gets the same callback object on every pass; the handler is
        // built with the hasPermission state.
        permissionResultRemembered = PermissionResultHandler(15, hasPermission)
        composer.updateRememberedValue(permissionResultRemembered)
    }
    val onPermissionResult = permissionResultRemembered as (Any?) -> Unit
    composer.end(false)
    val permissionLauncher = ActivityResults.rememberLauncher(contract, onPermissionResult, composer, 56)
    composer.startReplaceableGroup(-1114960664)
    var lensIndexRemembered = composer.rememberedValue()
    if (lensIndexRemembered == empty) {
        // The lens index starts at 0 and the capture and torch flags start false; none are read
        // here, only handed to CameraContent.
        lensIndexRemembered = Effects.mutableStateOf(0, policy)
        composer.updateRememberedValue(lensIndexRemembered)
    }
    val lensIndex = lensIndexRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1114959156)
    var capturingRemembered = composer.rememberedValue()
    if (capturingRemembered == empty) {
        capturingRemembered = Effects.mutableStateOf(false, policy)
        composer.updateRememberedValue(capturingRemembered)
    }
    val isCapturing = capturingRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1114957492)
    var torchRemembered = composer.rememberedValue()
    if (torchRemembered == empty) {
        torchRemembered = Effects.mutableStateOf(false, policy)
        composer.updateRememberedValue(torchRemembered)
    }
    val isTorchOn = torchRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-1114955718)
    var executorRemembered = composer.rememberedValue()
    if (executorRemembered == empty) {
        // Created once for this composition, so every task submitted to it runs one at a time, in
        // submission order, on the same thread.
        executorRemembered = Executors.newSingleThreadExecutor()
        composer.updateRememberedValue(executorRemembered)
    }
    val service = executorRemembered as ExecutorService
    composer.end(false)
    composer.startReplaceableGroup(-1114953360)
    var captureRemembered = composer.rememberedValue()
    if (captureRemembered == empty) {
        // The capture configuration is built only on the first pass, so edits to these options do
        // not reach a screen that has already composed.
        val builder = CaptureConfigBuilder(1)
        builder.options.insertOption(N_2.w, 1)
        captureRemembered = builder.build()
        composer.updateRememberedValue(captureRemembered)
    }
    val photoCapture = captureRemembered as PhotoCapture
    composer.end(false)
    composer.startReplaceableGroup(-1114949341)
    var providerRemembered = composer.rememberedValue()
    if (providerRemembered == empty) {
        // Starts null; this one state object is given to both the effect below and CameraContent,
        // so they share the provider slot.
        providerRemembered = Effects.mutableStateOf(null, policy)
        composer.updateRememberedValue(providerRemembered)
    }
    val cameraProvider = providerRemembered as StateHolder
    composer.end(false)
    // Keyed on Unit, a value that never changes, so recomposition never presents a new key to this
    // effect; it receives the executor and the provider state.
    Effects.disposableEffect(Unit, DispatchLambda(service, 21, cameraProvider), composer)
    FullScreenDialog.show(
        onClose,
        DialogOptions(),
        ComposableLambdaFactory.composableLambda(
            composer,
            -2068102002,
            CameraContent(s.camera, hasPermission, onClose, permissionLauncher, cameraProvider, lifecycleOwner, photoCapture, isTorchOn, lensIndex, isCapturing, service, scope, onSubmit),
        ),
        composer,
        (changed shr 6) and 0xe or 0x1b0,
    )
    // A null restart scope means nothing is registered; otherwise its block is a
    // CameraScreenRestart holding the same arguments, so the screen can be composed again with
    // them.
    val restartScope = composer.endRestartGroup() ?: return
    restartScope.block = CameraScreenRestart(s, onSubmit, onClose, changed, 2)
}
