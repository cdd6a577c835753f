/*
 * Packs a target, an integer code, a value and a selector into one Runnable, so one class can
 * carry many deferred callbacks. Construction does no work, and run() casts target and value to
 * the types the selected branch needs. It passes the integer on as a request code, a sequence id
 * or an error code. A mismatched cast therefore fails only when run() executes.
 */
package app.dispatch

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice

import activity.HostResultRegistry

import com.amplifyframework.storage.s3.transfer.TransferListener
import com.amplifyframework.storage.s3.transfer.TransferStatusUpdater

import device.DeviceCallbackHolder

import holders.ValueHolder

import java.io.Serializable

import session.CaptureCallbackHolder

// Runnable shared by several call sites; [kind] selects the behaviour.
class CallbackTask(
    @JvmField val target: Any,
    @JvmField val requestCode: Int,
    @JvmField val value: Any,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * Takes the closeable before the request code, then reorders the arguments and stores the
     * closeable as value.
     */
    constructor(target: Any, closeable: AutoCloseable, requestCode: Int, kind: Int) :
        this(target, requestCode, closeable, kind)

    override fun run() {
        when (kind) {
            0 -> (target as CallbackHost).receiver.deliver(requestCode, value as Serializable)
            1 -> TransferStatusUpdater.d(
                target as TransferListener, requestCode, value as Exception)
            2 -> TransferStatusUpdater.a(
                target as TransferStatusUpdater, requestCode, value as TransferListener)
            3 -> {
                val svc = target as HostResultRegistry
                val result = value as ValueHolder
                // A request code with no key is ignored. If the key has no registered callback,
                // its parsed result is dropped and the raw result is parked in pendingResults.
                // Otherwise the callback fires only if the key was still in launchedKeys, so a
                // second delivery for the same key is dropped.
                val key = svc.requestCodeToKey.get(requestCode) as String?
                if (key != null) {
                    val info = svc.keyToCallback.get(key)
                    val cb = info?.callback
                    if (cb == null) {
                        svc.parsedResults.remove(key)
                        svc.pendingResults.put(key, result.value)
                    } else if (svc.launchedKeys.remove(key)) cb.onResult(result.value)
                }
            }
            4 -> {
                val svc = target as HostResultRegistry
                // Reports a failed IntentSender launch as a result with code 0
                // (Activity.RESULT_CANCELED). The exception travels under the intent-sender
                // contract's action and extra keys.
                svc.dispatchResult(requestCode, 0, Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        value as IntentSender.SendIntentException))
            }
            // Here requestCode is the aborted sequence id; in the else branch it is the device
            // error code.
            5 -> ((target as CaptureCallbackHolder).callback as CameraCaptureSession.CaptureCallback)
                .onCaptureSequenceAborted(value as CameraCaptureSession, requestCode)
            else -> (target as DeviceCallbackHolder).stateCallback.onError(
                value as CameraDevice, requestCode)
        }
    }
}
