package app.dispatch

import camera.CameraTask
import camera.ImageCaptureException
import camera.ImageReaderSource
import camera.MetadataReaderSource
import camera.PendingSurfaceRequest
import camera.ProcessedImage
import camera.ReleasableResource
import camera.SurfaceRequestHandler
import camera.TextureRequest

import capture.AgentTelemetry
import capture.CameraRequest
import capture.CameraRequestHolder
import capture.CameraRequestHolder2
import capture.CaptureRequestTracker
import capture.CaptureTask
import capture.ImageProcessor

import preview.PreviewSurfaceView
import preview.StateMode
import preview.StreamStep
import preview.SurfaceBridge

import coroutines.Launcher

import util.Conditions
import util.ExecutorProvider
import util.FutureAdapter
import util.ThreadChecks

import imaging.ImageDecoding

import contentcapture.ContentCaptureBridge
import contentcapture.TranslationResponseHandler

import scanner.DeliverCaptureResult

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import android.view.Surface

import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.Q_2
import androidx.camera.core.impl.U_2
import androidx.camera.core.impl.V_2
import androidx.camera.core.impl.t_2
import androidx.camera.core.impl.u_2
import androidx.camera.core.impl.w_2
import androidx.lifecycle.G_2

import reporting.BugReporter
import reporting.MavenPage
import app.telemetry.PendingReport
import app.telemetry.RecordSaver
import app.telemetry.Telemetry

import adapters.FunctionAdapter
import callbacks.ResultConsumer
import fonts.TypefaceCallback
import futures.ChainedFuture
import futures.FutureTransforms
import futures.ListenerTask
import logging.CameraLog
import processing.DeferredTask
import processing.GlRenderer
import processing.GlSurfaceProcessor
import processing.OutputSurface
import processing.PendingCapture
import processing.TextureHolder
import ui.ViewReference

import com.amplifyframework.core.Amplify
import com.amplifyframework.core.category.Category
import com.lanmevia.telemetry.BugReportActivity

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Random
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * Runnable that carries two untyped values and picks its behaviour by kind. Each branch casts
 * first and second to the types it expects, so a mismatched pair fails with ClassCastException
 * only when run. Any kind not listed falls through to the Amplify branch.
 */
class TaskDispatcher(val first: Any?, val kind: Int, val second: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    AsyncHandler.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // Runs the install task between 5 and 6 seconds from now.
                val delay = Random().nextInt(Math.max(1000, 1))
                // With nextInt(1000) giving 0 to 999, the post delay is 5000 to 5999 ms.
                handler.postDelayed(ProfileInstallTask(second as Context, 0), (delay + 5000).toLong())
            }
            1 -> {
                (second as Q_2).e(first as ImageReaderSource)
            }
            // The first resource is always released; the second may be null and is then skipped.
            2 -> {
                (first as ReleasableResource).release()
                (second as ReleasableResource?)?.release()
            }
            3 -> {
                (second as Q_2).e(first as MetadataReaderSource)
            }
            4 -> {
                (first as SurfaceRequestHandler).onSurfaceRequested(second as PendingSurfaceRequest)
            }
            5 -> {
                val processor = first as ImageProcessor
                val request = second as CameraRequest
                // Processing runs on the calling thread; only its outcome is posted to the main
                // thread, as kind 6 or kind 7.
                handleRequest(processor, request)
            }
            // Main thread only. A result for an aborted tracker is dropped. Otherwise the capture
            // future must already be done before the request is marked complete and the image goes
            // to the request's executor as kind 10.
            6 -> {
                val tracker = (first as CameraRequestHolder).requestTracker
                ThreadChecks.requireMainThread()
                if (!tracker.aborted) {
                    Conditions.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureFuture.future.isDone)
                    tracker.markComplete()
                    val pictureRequest = tracker.pictureRequest
                    val image = second as ProcessedImage
                    pictureRequest.executor.execute(TaskDispatcher(pictureRequest, 10, image))
                }
            }
            // Same ordering rule as kind 6, but the error goes on as kind 9.
            7 -> {
                val tracker = (first as CameraRequestHolder).requestTracker
                ThreadChecks.requireMainThread()
                if (!tracker.aborted) {
                    Conditions.checkState("onImageCaptured() must be called before onFinalResult()", tracker.captureFuture.future.isDone)
                    tracker.markComplete()
                    ThreadChecks.requireMainThread()
                    val pictureRequest = tracker.pictureRequest
                    val error = second as ImageCaptureException
                    pictureRequest.executor.execute(TaskDispatcher(pictureRequest, 9, error))
                }
            }
            8 -> {
                (first as AgentTelemetry).inFlightRequests.remove(second as CaptureRequestTracker)
            }
            9 -> {
                // A missing callback is reported as an IllegalStateException, not a null
                // dereference.
                val callback = (first as CameraRequestHolder2).callback ?: throw IllegalStateException("One and only one callback is allowed.")
                callback.onCaptureError(second as ImageCaptureException)
            }
            10 -> {
                val callback = (first as CameraRequestHolder2).callback!!
                val image = second as ProcessedImage
                // runCatching turns any decode failure into a null result, so delivery still
                // happens and the image is always closed before it.
                val decoded = runCatching {
                    ImageDecoding.decode(image)
                }.getOrNull()
                image.close()
                val delivery = DeliverCaptureResult(decoded, callback.resultHandler, callback.firstState, callback.secondState, callback.thirdState, null)
                Launcher.launch(callback.scope, null, null, delivery, 3)
            }
            11 -> {
                (first as TypefaceCallback).onTypefaceReady(second as Typeface)
            }
            12 -> {
                val processor = first as GlSurfaceProcessor
                val output = second as OutputSurface
                val executor = processor.glExecutor
                val listener = CaptureTask(processor, 2, output)
                // Registration and the read of closeRequested share one lock. A close requested
                // before the listener existed is still seen and honoured below, outside the lock.
                val closeRequested = synchronized(output.lock) {
                    output.listenerExecutor = executor
                    output.eventListener = listener
                    output.closeRequested
                }
                if (closeRequested)
                    output.requestClose()
                val surface = output.surface
                val renderer = processor.renderer
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                val targets = renderer.surfaceTargets
                // An existing target for this surface is kept; only a new surface gets the
                // placeholder.
                if (!targets.containsKey(surface))
                    targets.put(surface, GlRenderer.NO_OUTPUT_SURFACE)
                processor.outputSurfaces.put(output, surface)
            }
            13 -> {
                val processor = first as GlSurfaceProcessor
                val capture = second as PendingCapture
                processor.pendingCaptures.add(capture)
            }
            14 -> {
                val processor = first as GlSurfaceProcessor
                // The count goes up before the renderer checks, so it also rises if those checks
                // throw.
                processor.inputSurfaceCount++
                val renderer = processor.renderer
                renderer.checkInitialized(true)
                renderer.checkGlThread()
                val texture = SurfaceTexture(renderer.textureName)
                val request = second as PendingSurfaceRequest

                val resolution = request.resolution
                // Sizing the texture to the request's resolution makes the producer's buffers
                // match what was asked for.
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)

                val holder = TextureHolder(processor, texture, surface)
                request.provideSurface(surface, processor.glExecutor, holder)
                // Frames are delivered on glHandler, and the listener is attached only after the
                // surface has been handed over.
                texture.setOnFrameAvailableListener(processor, processor.glHandler)
            }
            15 -> {
                val output = first as OutputSurface
                val consumerRef = second as AtomicReference<*>
                (consumerRef.get() as ResultConsumer<TextureRequest>).accept(TextureRequest(output))
            }
            16 -> {
                val view = (first as ViewReference).target as PreviewSurfaceView
                view.requestHandler.onSurfaceRequested(second as PendingSurfaceRequest)
            }
            17 -> {
                val bridge = first as SurfaceBridge
                val current = bridge.surfaceRequest
                // The stored request is cleared only when it is this same instance, so a stale
                // callback cannot drop a newer request. The pending task is finished in either
                // case.
                if (current != null && current === second as PendingSurfaceRequest) {
                    bridge.surfaceRequest = null
                    bridge.surfaceSize = null
                }
                val pending = bridge.pendingTask
                if (pending != null) {
                    pending.finish()
                    bridge.pendingTask = null
                }
            }
            18 -> {
                TranslationResponseHandler.handle(first as ContentCaptureBridge, second as LongSparseArray<*>)
            }
            19 -> {
                val surface = first as DeferrableSurface
                val trace = second as String
                // Blocks until the surface's future completes. If that wait throws, the stack
                // trace captured in second is logged and the failure is rethrown as
                // IllegalArgumentException.
                try {
                    surface.e.get()
                    surface.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
                } catch (e: Exception) {
                    CameraLog.log("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$trace")
                    synchronized(surface.a) {
                        throw IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.c, surface.b), e)
                    }
                }
            }
            20 -> {
                val observable = first as w_2<*>
                (observable.h as G_2<*>).j(second as U_2<*>)
            }
            21 -> {
                val observer = first as U_2<*>
                if (observer.h.get()) {
                    val state = second as V_2<*>
                    val streamObserver = observer.w
                    val cameraState = state.a as u_2
                    // Closing-type states reset the stream to IDLE and cancel any in-flight chain.
                    // Opening-type states start the chain only when none is waiting. Any other
                    // state changes nothing.
                    if (cameraState != u_2.CLOSING && cameraState != u_2.CLOSED && cameraState != u_2.RELEASING && cameraState != u_2.RELEASED) {
                        if ((cameraState == u_2.OPENING || cameraState == u_2.OPEN || cameraState == u_2.PENDING_OPEN) && !streamObserver.waitingForPreview) {
                            streamObserver.updateStreamState(StateMode.IDLE)
                            val callbacks = ArrayList<Any?>()
                            val cameraInfo = streamObserver.cameraInfo as t_2
                            // The chain runs on direct executors, so each step runs on whichever
                            // thread completes the step before it.
                            val started = ChainedFuture.from(FutureAdapter.create(DeferredTask(streamObserver, cameraInfo, callbacks, 1)))
                            val firstStep = StreamStep(streamObserver)
                            val firstExecutor = ExecutorProvider.direct()
                            val awaited = FutureTransforms.transform(started, firstStep, firstExecutor)
                            val nextStep = StreamStep(streamObserver)
                            val nextExecutor = ExecutorProvider.direct()
                            val chained = FutureTransforms.transform(awaited, FunctionAdapter(12, nextStep), nextExecutor)
                            // The future is stored before the listener is attached, so a close
                            // arriving in between can still cancel it.
                            streamObserver.flowFuture = chained
                            val task = CameraTask(streamObserver, callbacks, cameraInfo, 11, false)
                            val listenerExecutor = ExecutorProvider.direct()
                            chained.addListener(ListenerTask(chained, 0, task), listenerExecutor)
                            // Setting this flag stops a repeated open state from starting a second
                            // chain.
                            streamObserver.waitingForPreview = true
                        }
                    } else {
                        streamObserver.updateStreamState(StateMode.IDLE)
                        if (streamObserver.waitingForPreview) {
                            streamObserver.waitingForPreview = false
                            val future = streamObserver.flowFuture as ChainedFuture?
                            if (future != null) {
                                // Cancel with false, so a step already running is not interrupted.
                                future.cancel(false)
                                streamObserver.flowFuture = null
                            }
                        }
                    }
                }
            }
            22 -> {
                val process = first as Process
                val lines = second as ArrayList<String>
                // Any read or close failure only ends the collection.
                try {
                    BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                        while (true) {
                            val line = reader.readLine() ?: break
                            // Each add holds the list's lock, so any reader must take the same
                            // lock to see a consistent list.
                            synchronized(lines) {
                                lines.add(line)
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }
            23 -> {
                val done = first as (MavenPage) -> Unit
                val file = second as File
                done(MavenPage(file, false))
            }
            24 -> {
                val activity = first as BugReportActivity
                activity.onReportIdReady(second as String?)
            }
            25 -> {
                val snap = first as PendingReport
                // Leading and trailing whitespace is trimmed from the description before sending.
                val desc = (second as String).trim()
                val tracerOwner = Telemetry.tracerOwner() ?: Telemetry.fallbackTracerOwner()
                val result = BugReporter.sendReport(snap, desc, false, null, snap.details,
                    true, true, true, true, tracerOwner, null)
                Log.i("ExampleTelemetry", "bugreport headless: id=${snap.id} result=$result")
                // The stored report is deleted whatever the send result was.
                BugReporter.deleteReport(snap)
            }
            26 -> {
                val out = first as Ref.ObjectRef<String?>
                val loader = second as Function0<*>
                // A thrown exception or a non-String result both leave the element null.
                out.element = runCatching {
                    loader.invoke() as String
                }.getOrNull()
            }
            27 -> {
                val write = first as Function0<*>
                val limits = second as String
                // The limiter string is saved only after write returns; if write throws, nothing
                // is stored. apply() persists asynchronously.
                write.invoke()
                Telemetry.prefs.edit().putString("limiter", limits).apply()
            }
            28 -> {
                val intent = first as Intent
                val json = intent.getStringExtra("json")
                // JSON from the intent is honoured only in debug builds; malformed JSON is applied
                // as null.
                if (Telemetry.debugBuild && json != null) {
                    Telemetry.v2.applyConfig(runCatching { JSONObject(json) }.getOrNull())
                } else {
                    // Otherwise the config is reset and a flush is made to the resolved endpoint
                    // using the current time.
                    Telemetry.v2.applyConfig(null)
                    val uploader = Telemetry.v2
                    val now = System.currentTimeMillis()
                    uploader.flush(now, Telemetry.buildEndpoint(Telemetry.resolveDomain()), RecordSaver)
                }
                Log.i("ExampleTelemetry", Telemetry.v2.summary(System.currentTimeMillis()))
            }

            else -> {
                Amplify.a(first as Category, second as Context)
            }
        }
    }

    /**
     * OutOfMemoryError and RuntimeException are wrapped as ImageCaptureException so kind 7 gets
     * one failure type. Other Throwables propagate and post nothing to the main thread.
     */
    private fun handleRequest(
        processor: ImageProcessor,
        request: CameraRequest
    ) {
        val holder = request.requestHolder
        try {
            val processed = processor.process(request)
            ExecutorProvider.mainThread().execute(TaskDispatcher(holder, 6, processed))
        } catch (error: ImageCaptureException) {
            ExecutorProvider.mainThread().execute(TaskDispatcher(holder, 7, error))
        } catch (error: OutOfMemoryError) {
            val failure = ImageCaptureException("Processing failed due to low memory.", error)
            ExecutorProvider.mainThread().execute(TaskDispatcher(holder, 7, failure))
        } catch (error: RuntimeException) {
            val failure = ImageCaptureException("Processing failed.", error)
            ExecutorProvider.mainThread().execute(TaskDispatcher(holder, 7, failure))
        }
    }
}
