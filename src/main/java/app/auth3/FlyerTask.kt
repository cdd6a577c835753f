/*
 * Packs six different UI actions into one no-argument callable, selected by an integer kind that
 * each secondary constructor fixes. Every constructor stores its arguments in the same seven
 * untyped slots, but in its own order, and invoke casts the slots back to the types that kind
 * expects. Kinds 0, 3 and 4 launch their work on the captured coroutine scope, kind 2 starts a
 * camera capture on the given executor, kind 1 hands everything to launchPasskeyAction, and any
 * other kind builds the flyer from text states. Compose state objects carry busy flags and results
 * between the caller and the launched work.
 */
package app.auth3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import androidx.compose.runtime.MutableState
import app.activity.ReferenceInvoker
import app.camera.CameraCapture
import app.capture.SubmitJob
import app.ui.ActivityLookup
import app.common.ShareHelper
import app.common.launchPasskeyAction
import app.common.launchWithLoading
import app.crm.CrmDeal
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import app.crm.viewmodel.QrCodeGenerator
import app.passkey.PasskeyManager
import app.ui.screen.MarkLostTask
import app.ui.screen.SubmitEntryFunction
import app.ui.screen.SubmitRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService

/**
 * Runs one of several UI actions; [kind] is fixed by the constructor used and selects
 * what [invoke] does with the captured values.
 */
@Suppress("UNCHECKED_CAST")
class FlyerTask private constructor(
    private val kind: Int,
    private val source: Any?,
    private val support: Any?,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val target: Any?,
    private val extra: Any?,
    private val argument: Any?,
) : () -> Unit {

    /**
     * Kind 2: busyState lands in firstState and readyState in secondState, while camera, executor,
     * scope, callback and capture state go to source, support, target, extra and argument. A slot
     * mixed up here is only caught as a ClassCastException when invoke runs.
     */
    constructor(
        camera: CameraCapture,
        executor: ExecutorService,
        busyState: MutableState<Boolean>,
        readyState: MutableState<Boolean>,
        scope: CoroutineScope,
        onCaptured: SubmitEntryFunction,
        capturedState: MutableState<*>,
    ) : this(2, camera, executor, busyState, readyState, scope, onCaptured, capturedState)

    /**
     * Kind 4: pendingState is firstState, the three task states become secondState, extra and
     * argument, and the view model and deal sit in source and support.
     */
    constructor(
        scope: CoroutineScope,
        pendingState: MutableState<*>,
        viewModel: CrmViewModel,
        deal: CrmDeal,
        firstTaskState: MutableState<*>,
        secondTaskState: MutableState<*>,
        thirdTaskState: MutableState<*>,
    ) : this(4, viewModel, deal, pendingState, firstTaskState, scope, secondTaskState, thirdTaskState)

    /**
     * Kind 3: submittingState is firstState, the two request states are secondState and extra,
     * onResult is support and text is argument.
     */
    constructor(
        scope: CoroutineScope,
        submittingState: MutableState<Boolean>,
        viewModel: CrmViewModel,
        text: String,
        onResult: (Any?) -> Unit,
        firstRequestState: MutableState<*>,
        secondRequestState: MutableState<*>,
    ) : this(3, viewModel, onResult, submittingState, firstRequestState, scope, secondRequestState, text)

    /**
     * Kind 1: the states are stored out of order, first and second as firstState and secondState,
     * third and fourth as source and support.
     */
    constructor(
        scope: CoroutineScope,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>,
        dialogState: PasskeyDialogState,
        invoker: ReferenceInvoker,
    ) : this(1, thirdState, fourthState, firstState, secondState, scope, dialogState, invoker)

    /**
     * Kind 0: hostUrl goes into argument and later becomes the shareUrl of
     * ActivityLaunchContinuation, and busyState becomes secondState.
     */
    constructor(
        context: Context,
        errorMapper: ErrorMapper,
        resultState: MutableState<PasskeyNotice?>,
        manager: PasskeyManager,
        hostUrl: String,
        scope: CoroutineScope,
        busyState: MutableState<*>,
    ) : this(0, context, errorMapper, resultState, busyState, scope, manager, hostUrl)

    /**
     * Kind 5: codeState and langState fill firstState and secondState, phone goes to support and
     * telegram to target.
     */
    constructor(
        context: Context,
        codeState: MutableState<String?>,
        langState: MutableState<String>,
        phoneState: MutableState<String>,
        emailState: MutableState<String>,
        websiteState: MutableState<String>,
        telegramState: MutableState<String>,
    ) : this(5, context, phoneState, codeState, langState, telegramState, emailState, websiteState)

    override fun invoke() {
        when (kind) {
            0 -> {
                // Without an Activity no passkey work starts; only an error notice carrying the
                // mapper's missing-activity text is posted.
                val activity = ActivityLookup.findActivity(source as Context)
                if (activity == null) {
                    val message = (support as ErrorMapper).activityMissingText
                    (firstState as MutableState<PasskeyNotice?>).value = PasskeyNotice(
                        isError = true,
                        message = message,
                        passkeyChanged = false,
                    )
                } else {
                    val errorMapper = support as ErrorMapper
                    val resultState = firstState as MutableState<PasskeyNotice?>
                    val action = ActivityLaunchContinuation(
                        extra as PasskeyManager,
                        activity,
                        argument as String,
                        errorMapper,
                        resultState,
                    )
                    // launchWithLoading receives the scope, the busy state, the result state and
                    // the mapper, and the continuation is passed to it as its block.
                    launchWithLoading(target as CoroutineScope, secondState, resultState, errorMapper) { action() }
                }
            }
            1 -> launchPasskeyAction(
                target as CoroutineScope,
                firstState,
                secondState,
                source as MutableState<*>,
                support as MutableState<*>,
                extra as PasskeyDialogState,
                argument as ReferenceInvoker,
            )
            2 -> {
                val busyState = firstState as MutableState<Boolean>
                // The busy flag drops repeated taps: while a capture is in flight nothing is
                // started, and the flag is set before takePicture so a second tap on the same
                // thread finds it raised.
                if (!busyState.value) {
                    busyState.value = true
                    (secondState as MutableState<Boolean>).value = false
                    val callback = SubmitJob(
                        target as CoroutineScope,
                        extra as SubmitEntryFunction,
                        argument as MutableState<*>,
                        secondState,
                        firstState,
                    )
                    (source as CameraCapture).takePicture(support as ExecutorService, callback)
                }
            }
            3 -> {
                (firstState as MutableState<Boolean>).value = true
                val request = SubmitRequest(
                    source as CrmViewModel,
                    argument as String,
                    support as (Any?) -> Unit,
                    secondState,
                    extra as MutableState<*>,
                    firstState,
                )
                (target as CoroutineScope).launch { request() }
            }
            4 -> {
                (firstState as MutableState<Any?>).value = null
                val task = MarkLostTask(
                    source as CrmViewModel,
                    support as CrmDeal,
                    secondState,
                    extra as MutableState<*>,
                    argument as MutableState<*>,
                )
                (target as CoroutineScope).launch { task() }
            }
            // Kind 5 (and any other kind): the flyer PDF, in FlyerPdf.kt.
            else -> exportFlyer(
                source as Context,
                firstState as MutableState<String?>,
                secondState as MutableState<String>,
                support as MutableState<String>,
                extra as MutableState<String>,
                argument as MutableState<String>,
                target as MutableState<String>,
            )
        }
    }
}
