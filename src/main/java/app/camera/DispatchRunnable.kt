package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.util.ArrayMap
import android.view.Surface
import android.widget.Toast
import camera2.CameraImpl
import capture.ImageCaptureCallback
import com.amplifyframework.hub.AWSHubPlugin
import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.HubEvent
import com.amplifyframework.storage.TransferState
import com.amplifyframework.storage.s3.transfer.TransferListener
import com.amplifyframework.storage.s3.transfer.TransferRecord
import com.amplifyframework.storage.s3.transfer.TransferStatusUpdater
import com.lanmevia.telemetry.BugReportActivity
import common.Logger
import compat.SessionCallbackCompat
import compat.SessionCallbackWrapper
import emoji.EmojiLoader
import errors.UnexpectedValueException
import metadata.FontMetadataLoader
import metadata.LoaderCallback
import metadata.MetadataLoader
import preview.SurfaceViewPreview
import processing.ExecutionState
import processing.SurfaceEdge
import processing.SurfaceResultListener
import report.ReportStore
import report.SendResult
import support.FontRequestFactory
import support.LoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs the action selected by [kind] with the three captured arguments.
 */
class DispatchRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {
    /**
     * Each kind fixes the types first, second and third must have; a mismatch only fails here, at
     * run time, with a cast error.
     */
    override fun run() {
        when (kind) {
            0 -> {
                (first as CapturePipeline).takePicture(second as Executor?, third as ImageCaptureCallback?)
            }
            1 -> {
                val state = first as ExecutionState
                // Only the chosen runnable is cast and run; the other is never touched.
                if (state.isClosed) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            2 -> {
                val entry = third as Map.Entry<*, *>?
                (first as ProcessorNode).notifyOutput(second as SurfaceEdge?, entry)
            }
            3 -> {
                val state = (first as SurfaceViewPreview).surfaceCallback
                // Any earlier request is cancelled first, on both paths.
                state.cancelPreviousRequest()
                val wasProvided = state.wasSurfaceProvided
                val currentSurface = second as EventPriority
                // A request arriving while a surface is already provided is declined and the flag
                // is cleared, so the request after it is accepted.
                if (wasProvided) {
                    state.wasSurfaceProvided = false
                    currentSurface.willNotProvideSurface()
                    val releaseFuture = currentSurface.releaseCompleter
                    releaseFuture.set(null)
                } else {
                    state.surfaceRequest = currentSurface
                    state.resultListener = third as SurfaceResultListener?
                    val surfaceSize = currentSurface.resolution
                    state.targetSize = surfaceSize
                    // Cleared before tryToComplete, so completion waits for a surface of the new
                    // size.
                    state.surfaceAttached = false
                    if (!state.tryToComplete()) {
                        Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                        // Asks the SurfaceView for a surface of the requested resolution;
                        // completion then waits for that surface's creation.
                        state.owner.surfaceView.holder.setFixedSize(surfaceSize.width, surfaceSize.height)
                    }
                }
            }
            4 -> {
                val managerData: androidx.lifecycle.D_2 =
                    (first as androidx.camera.core.impl.w_2).h as androidx.lifecycle.G_2
                // second is passed to managerData only when non-null; third is always passed
                // afterwards, even when null.
                val clearTarget = second as androidx.camera.core.impl.U_2?
                if (clearTarget != null) {
                    managerData.j(clearTarget)
                }
                managerData.f(third as androidx.camera.core.impl.U_2?)
            }
            5 -> {
                val result = first as SendResult
                val reportActivity = second as BugReportActivity
                val reportId = third as String
                // An unknown result throws before any toast is shown.
                val msg = when (result) {
                    SendResult.OK -> reportActivity.getString(2131820618, reportId)
                    SendResult.QUEUED -> reportActivity.getString(2131820613)
                    SendResult.LIMIT -> reportActivity.getString(2131820609)
                    SendResult.OFF -> reportActivity.getString(2131820612)
                    else -> throw UnexpectedValueException(0)
                }
                Toast.makeText(reportActivity.applicationContext, msg, Toast.LENGTH_LONG).show()
                // LIMIT keeps the activity open and re-enables sending; every other result deletes
                // the stored report and closes the activity.
                if (result == SendResult.LIMIT) {
                    reportActivity.submitted = false
                    reportActivity.send.setEnabled(true)
                } else {
                    ReportStore.deleteReport(reportActivity.reportInfo)
                    reportActivity.finish()
                }
            }
            6 -> {
                // Nulls are forwarded unchanged to the static helper.
                val channel = second as HubChannel?
                val hubEvent = third as HubEvent?
                AWSHubPlugin.a(first as AWSHubPlugin?, channel, hubEvent)
            }
            7 -> {
                val transferListener = second as TransferListener?
                val state = third as TransferState?
                TransferStatusUpdater.c(first as TransferRecord?, transferListener, state)
            }
            8 -> {
                val emojiTask = first as EmojiLoader
                val fetcherListener = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // Any throwable, including a missing font provider, is reported through
                    // onFailed and the executor is shut down; on success it stays running for the
                    // loader.
                    val fontConfig = FontRequestFactory.create(emojiTask.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontLoader = fontConfig.loader as FontMetadataLoader
                    // The executor is stored under the loader's lock before load starts.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    (fontConfig.loader as MetadataLoader).load(LoaderCallback(fetcherListener, executor))
                } catch (e: Throwable) {
                    fetcherListener.onFailed(e)
                    executor.shutdown()
                }
            }
            9 -> {
                val registry = (first as CameraImpl).callbackRegistry
                // A repeated callback stays once in the set, but put replaces its executor with
                // the newer one.
                val callbacks = registry.callbacks as HashSet<Any?>
                val callback = third as androidx.camera.core.impl.i_2?
                callbacks.add(callback)
                (registry.executors as ArrayMap<Any?, Any?>).put(callback, second as Executor?)
            }
            else -> {
                // A null session or surface is forwarded unchanged.
                val session = second as CameraCaptureSession?
                val stateCallback = first as SessionCallbackWrapper
                val surface = third as Surface?
                SessionCallbackCompat.notifySurfacePrepared(stateCallback.callback, session, surface)
            }
        }
    }
}
