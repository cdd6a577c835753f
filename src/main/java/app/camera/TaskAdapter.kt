/*
 * Wraps one target object and, depending on the integer kind, acts as a camera, image, surface or
 * UI callback for it. Each method casts target to the type it expects. Most methods ignore kind
 * and serve one fixed use, while apply, e and attachCompleter branch on it. attachCompleter
 * bridges to futures: each branch stores or forwards the completer where the target can reach it
 * and returns a string tag naming the operation. A kind paired with the wrong target type fails at
 * the cast.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import callback.ResultCallback
import camera2.AePreCaptureTask
import camera2.CameraImpl
import camera2.CompleterCaptureCallback
import camera2.FlashTask
import camera2.ResultListener
import camera2.ZslControl
import capture.ImageCaptureCallback
import com.amplifyframework.devmenu.DeveloperMenu
import com.amplifyframework.devmenu.DeveloperMenuActivity
import common.Logger
import compat.CharacteristicsWrapper
import concurrent.Completer
import concurrent.Resolver
import functions.Callback
import functions.Observer
import futures.AsyncFunction
import futures.Futures
import futures.ImmediateFuture
import http.EventListener
import http.EventListenerFactory
import interop.RequestOptions
import listenable.ListenableFuture
import mapping.Transformer
import pipeline.CaptureRegistry
import preview.TextureViewPreview
import processing.SettableSurface
import processing.SurfaceEdge
import processing.SurfaceOutput
import processing.SurfaceOutputConfig
import requests.Call
import requests.RepeatingRequestWaiter
import snapshot.SnapshotRegistry
import state.BackStackState
import tasks.OnCompleteListener
import tasks.Task
import util.CameraExecutors
import util.ContextHolder
import java.util.Collections

/**
 * Adapter whose behaviour is selected by [kind], acting on [target].
 */
class TaskAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) :
    BrandSheetStateListener,
    androidx.camera.core.impl.Q_2,
    Resolver,
    RotationObserver,
    Transformer,
    AsyncFunction,
    OnCompleteListener,
    DeveloperMenu.HideAction,
    ResultCallback,
    EventListenerFactory {

    /**
     * The no-argument form uses kind 15 with EventListener.NONE, so asFactory hands that listener
     * to every call.
     */
    constructor() : this(15, EventListener.NONE)

    /**
     * Kind 9 returns the pending capture's future and ignores input. Every other kind treats
     * target as a FlashTask. A true input registers a ResultListener with the task's timeout and a
     * ConverterAdapter(13) check and returns its future; false or null returns
     * ImmediateFuture.EMPTY.
     */
    override fun apply(input: Any?): ListenableFuture {
        val target = this.target
        when (kind) {
            9 -> {
                return (target as PendingCapture).future
            }
            else -> {
                val flashTask = target as FlashTask
                if ((input as Boolean?) == true) {
                    val listener = ResultListener(flashTask.timeoutNanos, ConverterAdapter(13))
                    flashTask.cameraControl.addCaptureResultListener(listener)
                    return listener.future
                }
                return ImmediateFuture.EMPTY
            }
        }
    }

    /**
     * Ignores kind. It stores the capture, which may be null, in the shared CaptureRegistry,
     * replacing any earlier one, then initializes ContextHolder with target and returns the
     * registry.
     */
    override fun transform(o: Any?): Any? {
        val capture = o as PendingCapture?
        val registry = CaptureRegistry.INSTANCE
        registry.pendingCapture = capture
        ContextHolder.init(target as Context)
        return registry
    }

    override fun notifyListener(instance: Any?) {
        // The BackStackState's value is read at call time, so whatever value it holds then is the
        // one invoked.
        val targetEvent = (target as BackStackState).value as Callback
        targetEvent.invoke(instance)
    }

    override fun closeImage(task: Task) {
        // The image held as target is closed whatever task is passed in.
        val imageProxy = target as CameraImage
        imageProxy.close()
    }

    /**
     * Each output's rotation is the incoming rotation minus the output's own rotation, negated for
     * mirrored outputs.
     */
    override fun rotateAll(info: RotationState) {
        val iterator = (target as Map<*, *>).entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Example: incoming 0 and output 90 give -90, which normalizes to 270. If the output
            // mirrors, -90 becomes 90 instead.
            var degrees = info.rotationDegrees - (next.key as SurfaceOutputConfig).rotationDegrees
            if ((next.key as SurfaceOutputConfig).mirroring) {
                degrees = -degrees
            }
            // Normalizes the relative rotation into [0, 360)
            val normalizedDesired = (degrees % 360 + 360) % 360
            (next.value as SurfaceEdge).setRotation(normalizedDesired, -1)
        }
    }

    override fun asFactory(call: Call): EventListener {
        // Returns target for every call, so all calls share one listener.
        val factory = target as EventListener
        return factory
    }

    /**
     * Called when an image stream is available to the ImageReader.
     */
    override fun e(imageReader: androidx.camera.core.impl.S_2) {
        // Kind 1 counts the pending image under the reader's lock before dispatching. Kind 2
        // passes the value from imageReader.e() to the capture callback. Any other kind queues
        // that value in the ZSL buffer.
        when (kind) {
            1 -> {
                val reader = target as QueuedImageReader
                synchronized(reader.lock) { reader.pendingCount++ }
                reader.dispatchImage(imageReader)
            }
            2 -> {
                val callback = target as ImageCaptureCallback
                // A null value and an IllegalStateException both report the same failure message;
                // only the exception case carries a cause.
                try {
                    val acquiredImage = imageReader.e()
                    if (acquiredImage != null) {
                        callback.onImageCaptured(acquiredImage)
                    } else {
                        callback.onCaptureError(ImageCaptureFailure("Failed to acquire latest image", null))
                    }
                } catch (e: IllegalStateException) {
                    callback.onCaptureError(ImageCaptureFailure("Failed to acquire latest image", e))
                }
            }
            else -> {
                val zslControl = target as ZslControl
                try {
                    val acquiredJpegImage = imageReader.e()
                    // A null value is dropped and an IllegalStateException is only logged, so the
                    // buffer gets no entry for that event.
                    if (acquiredJpegImage != null) {
                        zslControl.imageBuffer.enqueue(acquiredJpegImage)
                    }
                } catch (e: IllegalStateException) {
                    Logger.warn("ZslControlImpl", "Failed to acquire latest image IllegalStateException = ${e.message}")
                }
            }
        }
    }

    override fun forward(state: BrandSheetState) {
        (target as BrandSheetStateListener).forward(state)
    }

    // Removes the first registered observer equal to the target.
    fun removeFromList() {
        val handlerRef = target as Observer
        // applyObservers is reassigned rather than mutated, and only while SnapshotRegistry.lock
        // is held.
        synchronized(SnapshotRegistry.lock) {
            SnapshotRegistry.applyObservers = SnapshotRegistry.applyObservers - handlerRef
        }
    }

    fun getCharacteristic(key: CameraCharacteristics.Key<*>): Any? {
        return (target as CharacteristicsWrapper).get(key)
    }

    override fun hideDeveloperMenu() {
        (target as DeveloperMenuActivity).finish()
    }

    override fun attachCompleter(completer: Completer): Any? {
        when (kind) {
            3 -> {
                val callerContext = CameraExecutors.directExecutor()
                val future = target as ListenableFuture
                // Kind 3 links target to the completer through Futures.propagate, with false as
                // the first flag and a direct executor. The returned tag embeds the future.
                Futures.propagate(false, future, completer, callerContext)
                return "nonCancellationPropagating[$future]"
            }
            4 -> {
                val surface = target as SettableSurface
                surface.completer = completer
                return "SettableFuture hashCode: " + surface.hashCode()
            }
            5 -> {
                (target as SurfaceOutput).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            10 -> {
                (target as TextureViewPreview).nextFrameCompleter.set(completer)
                return "textureViewImpl_waitForNextFrame"
            }
            16 -> {
                // Kind 16 wraps the camera, the value 6 and the completer in a b_2 task and runs
                // it on the camera's executor instead of in this call.
                val cameraImpl = target as CameraImpl
                val updateTask = com.amplifyframework.storage.s3.operation.b_2(cameraImpl, 6, completer)
                cameraImpl.executor.execute(updateTask)
                return "updateSessionConfigAsync"
            }
            18 -> {
                // Kind 18 needs an active capture control. When active, it sends a single capture
                // request carrying the AE precapture trigger START, with a
                // CompleterCaptureCallback bound to the completer. Otherwise the completer fails
                // at once with CameraControlException.
                val task = target as AePreCaptureTask
                val photoCaptureControl = task.control.captureControl
                if (photoCaptureControl.isActive) {
                    val builder = androidx.camera.core.impl.C_2()
                    builder.b = photoCaptureControl.template
                    builder.a = true
                    val updateCtrl = androidx.camera.core.impl.X.c()
                    updateCtrl.o(
                        RequestOptions.createOption(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER),
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START
                    )
                    val requestConfig = RequestOptions(0, androidx.camera.core.impl.Z_2.a(updateCtrl))
                    builder.c(requestConfig)
                    builder.b(CompleterCaptureCallback(completer, 2))
                    photoCaptureControl.callback.submitCaptureRequests(Collections.singletonList(builder.d()))
                } else {
                    completer.setException(CameraControlException("Camera is not active."))
                }
                // triggered is set in both cases, including when no request was sent.
                task.state.triggered = true
                return "AePreCapture"
            }
            20 -> {
                (target as ResultListener).completer = completer
                return "waitFor3AResult"
            }
            else -> {
                // Any unlisted kind, including 15 from the no-argument constructor, expects a
                // RepeatingRequestWaiter as target.
                val waiter = target as RepeatingRequestWaiter
                waiter.startCompleter = completer
                return "WaitForRepeatingRequestStart[$waiter]"
            }
        }
    }
}
