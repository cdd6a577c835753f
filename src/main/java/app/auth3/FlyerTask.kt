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
     * Kind 2: camera→source, executor→support, busy→firstState, ready→secondState, scope→target,
     * onCaptured→extra, captured→argument.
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
     * Kind 4: pending→firstState, firstTask→secondState, scope→target, secondTask→extra,
     * thirdTask→argument.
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
     * Kind 3: onResult→support, submitting→firstState, text→argument, scope→target.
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
     * Kind 1: thirdState→source, fourthState→support, firstState→firstState,
     * secondState→secondState, dialogState→extra, invoker→argument.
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
     * Kind 0: resultState→firstState, busy→secondState, manager→extra, hostUrl→argument.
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
     * Kind 5: phone→support, code→firstState, lang→secondState, telegram→target, email→extra,
     * website→argument.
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

    /**
     * The casts below are unchecked. Each branch reads the fields in the order its constructor
     * stored them, so reordering constructor arguments gives a ClassCastException here.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                val activity = ActivityLookup.findActivity(source as Context)
                // If no Activity is found for the context, only an error notice is posted and
                // nothing is launched.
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
                    // secondState is passed to launchWithLoading as the busy state for this
                    // request.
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
                // The busy flag is set before takePicture, so a repeated call during a capture
                // returns here without starting another.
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
            else -> {
                // The else branch covers kind 5. Without a code, no flyer is built.
                val code = firstState.value as String?
                if (code != null) {
                    val qrBitmap = QrCodeGenerator.encodeQr(240, "https://shop.example/?f=${code}c")
                    // These fields hold states, not values, so the flyer uses their contents at
                    // the time of the call.
                    val lang = secondState.value as String
                    val phone = (support as MutableState<*>).value as String
                    val email = (extra as MutableState<*>).value as String
                    val website = (argument as MutableState<*>).value as String
                    val telegram = (target as MutableState<*>).value as String
                    generateFlyer(
                        code = code,
                        qrBitmap = qrBitmap,
                        phone = phone,
                        email = email,
                        website = website,
                        telegram = telegram,
                        context = source as Context,
                        lang = lang,
                    )
                }
            }
        }
    }
}

/**
 * Draws an A4 flyer with the QR code and the non-blank contact lines, writes it to the
 * cache folder and hands the file to the share sheet.
 */
private fun generateFlyer(
    code: String,
    qrBitmap: Bitmap?,
    phone: String,
    email: String,
    website: String,
    telegram: String,
    context: Context,
    lang: String,
) {
    val size = FlyerSize.A4
    val document = PdfDocument()
    val page = document.startPage(PdfDocument.PageInfo.Builder(size.w, size.h, 1).create())
    val canvas = page.canvas
    val centerX = size.w / 2.0f

    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    titlePaint.color = Color.parseColor("#0369A1")
    titlePaint.textSize = 28.0f
    titlePaint.isFakeBoldText = true
    titlePaint.textAlign = Paint.Align.CENTER

    val contactPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    contactPaint.color = Color.DKGRAY
    contactPaint.textSize = 13.0f
    contactPaint.textAlign = Paint.Align.CENTER

    val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    footerPaint.color = Color.GRAY
    footerPaint.textSize = 10.0f
    footerPaint.textAlign = Paint.Align.CENTER

    canvas.drawText("shop.example", centerX, 120.0f, titlePaint)
    if (qrBitmap != null) {
        val half = 120f
        // The destination is 240 wide (2 × 120) and 240 high (410 − 170): a square centred on the
        // page.
        canvas.drawBitmap(qrBitmap, null, Rect((centerX - half).toInt(), 170, (half + centerX).toInt(), 410), null)
    }

    var lineY = 450.0f
    // Blank contacts are dropped so no gap is left. Lines sit 18 apart, e.g. three at 450, 468 and
    // 486.
    for (line in listOf(phone, email, website, telegram).filter { it.isNotBlank() }) {
        canvas.drawText(line, centerX, lineY, contactPaint)
        lineY += 18.0f
    }
    // The footer baseline is 40 above the bottom edge of the page.
    canvas.drawText("#$code", centerX, size.h - 40.0f, footerPaint)
    // The page must be finished before writeTo is called.
    document.finishPage(page)

    // The same code always gives the same name, so an earlier flyer file is overwritten.
    val fileName = "shop-flyer-$code.pdf"
    val folder = File(context.cacheDir, "shared_qr")
    // The mkdirs result is not checked; an existing folder is fine.
    folder.mkdirs()
    val file = File(folder, fileName)
    // use closes the stream after writeTo, including when writeTo throws.
    FileOutputStream(file).use { document.writeTo(it) }
    document.close()
    ShareHelper.shareFile(context, file)
}
