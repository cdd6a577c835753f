/*
 * Implements five callback interfaces in one class whose owner and extra are cast anew on each
 * call. dispatch() uses kind to pick a camera task that receives a completer, starts or records
 * work, and returns a debug label. apply() checks a list of surfaces before a capture session
 * opens, and e() forwards to the Q_2 held in extra. onFailure() hands a submit state to a view
 * model, and onMarkerClick() stores a clicked place. Only dispatch() and e() read kind.
 */
package app.selfupdate

import camera.CameraCore
import camera.ConfigSource
import camera.InitRunnable
import camera.SurfaceRequestHandle
import camera.TransformFunction

import callbacks.CompleterConsumer

import preview.TexturePreview

import app.ui.UiExecutors

import app.crm.PlaceResult

import app.i18n.SubmitResult

import app.tagged.TaggedHolder

import android.content.Context
import android.os.SystemClock
import android.view.Surface

import androidx.camera.core.impl.C_2
import androidx.camera.core.impl.I_2
import androidx.camera.core.impl.J_2
import androidx.camera.core.impl.Q_2
import androidx.camera.core.impl.S_2

import java.util.concurrent.atomic.AtomicReference

import app.crm.viewmodel.CrmViewModel

import completion.CompleterResolver
import completion.ResultCompleter

import concurrent.PendingResult

import futures.AsyncTransform
import futures.CallbackRunnable
import futures.ChainedFuture
import futures.FutureOps
import futures.ReadyFuture

import lifecycle.CameraProviderHolder

import logging.CameraLog

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

import session.CompleterCallback
import session.SyncCaptureSession

import state.MutableValue

import tasks.FailureListener

// One callback type shared by several call sites; [kind] selects the behaviour.
class CameraTask(
    @JvmField val owner: Any, @JvmField val kind: Int, @JvmField val extra: Any
) : CompleterResolver, Q_2, FailureListener, Marker.OnMarkerClickListener, AsyncTransform {
    override fun dispatch(completer: ResultCompleter): Any {
        when (kind) {
            1 -> {
                val inst = owner as CameraCore
                val exe = inst.cameraExecutor
                // Initialisation runs on the core's own executor. The completer and the current
                // elapsed-realtime timestamp are handed to InitRunnable, so the future is finished
                // there and not in this method.
                exe.execute(InitRunnable(inst, extra as Context, exe, completer,
                    SystemClock.elapsedRealtime(), 0))
                return "CameraX initInternal"
            }
            3 -> {
                val request = owner as SurfaceRequestHandle
                (extra as AtomicReference<Any>).set(completer)
                return "SurfaceRequest-surface-recreation(" +
                    request.hashCode() + ")"
            }
            5 -> {
                val holder = owner as CameraProviderHolder
                val instance = extra as CameraCore
                // The chain is built under the holder's lock. It starts from an already-completed
                // empty future and applies TransformFunction on the main executor. A listener on
                // the result then passes the completer to TaggedHolder.
                synchronized(holder.lock) {
                    val input = ChainedFuture.from(ReadyFuture.EMPTY)
                    val transformed = TransformFunction(9, instance)
                    val executor = UiExecutors.mainExecutor()
                    val chained = FutureOps.transform(input, transformed, executor)
                    val taskable = TaggedHolder(completer, 25, instance)
                    chained.addListener(CallbackRunnable(chained, 0, taskable), UiExecutors.mainExecutor())
                    return "ProcessCameraProvider-initializeCameraX"
                }
            }
            6 -> {
                val tv = owner as TexturePreview
                CameraLog.debug("TextureViewImpl", "Surface set on Preview.")
                val req = tv.surfaceRequest
                // Hands the surface to the preview's current surface request. CompleterConsumer
                // gets the outcome on the main executor together with the completer.
                req.provide((extra as Surface),
                    UiExecutors.mainExecutor(), CompleterConsumer(2, completer))
                return "provideSurface[request=${tv.surfaceRequest} surface=$extra]"
            }
            else -> {
                // Every kind other than 1, 3, 5 and 6 lands here, wrapping the completer and
                // passing it to extra's b.
                val watchdog = CompleterCallback(completer, 0)
                (extra as C_2).b(watchdog)
                return "submitStillCapture"
            }
        }
    }

    override fun apply(list: Any?): PendingResult {
        val list1 = list as List<*>
        val pipeliner = owner as SyncCaptureSession
        CameraLog.debug("SyncCaptureSessionBase", "[$pipeliner] getSurface...done")
        // The checks run in order. A null entry fails with I_2 for the entry at the same index of
        // extra, so [s0, null] reports extra[1]. An empty list fails with
        // IllegalArgumentException. Otherwise the list itself is returned as an immediate result.
        val result = if (list1.contains(null)) {
            val idx = list1.indexOf(null)
            ReadyFuture(1, I_2("Surface closed", (extra as List<*>)[idx] as J_2))
        } else if (list1.isEmpty()) {
            ReadyFuture(1, IllegalArgumentException("Unable to open capture session without surfaces"))
        } else FutureOps.immediate(list1)
        return result
    }

    override fun e(s2: S_2) {
        when (kind) {
            // Kind 2 treats owner as ConfigSource and every other kind treats it as TaggedHolder.
            // The S_2 argument is not used.
            2 -> (extra as Q_2).e(owner as ConfigSource)
            else -> (extra as Q_2).e(owner as TaggedHolder)
        }
    }

    override fun onFailure(e: Exception) {
        val vm = owner as CrmViewModel
        val tagged = extra as SubmitResult
        // The exception is not passed on; only the current value of the submit result's state
        // reaches the view model.
        vm.handleFailure(tagged.state.value)
    }

    override fun onMarkerClick(marker: Marker, view: MapView): Boolean {
        val place = owner as PlaceResult
        (extra as MutableValue).setValue(place)
        // Returning true reports the click as handled.
        return true
    }
}
