/*
 * Six no-argument actions share one class. Each public constructor packs its arguments into the
 * same nine generic slots with a fixed kind, and invoke casts the slots back in the order that
 * constructor used. The slot order differs per constructor, so changing a constructor means
 * changing the matching casts in invoke. Most kinds write state holders and then pass a coroutine
 * object to O8.B_2.x with the scope. Kind 1 goes through runPasskeyAction instead, and kind 3
 * builds a card and shares it directly.
 */
package app.auth3

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import app.crm.CrmClient
import app.crm.CrmEntry
import app.crm.SupportSessionRecord
import app.crm.form.buildCard
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import app.crm.viewmodel.QrCodeGenerator
import app.i18n.FlyerDesignStrings
import app.i18n.Strings
import app.passkey.PasskeyInfo
import app.passkey.PasskeyManager
import app.ui.findActivity
import app.ui.runPasskeyAction
import app.ui.screen.EndSupportSession
import app.ui.screen.ProcessEntryCoroutine
import app.ui.screen.SubmitCardCoroutine
import app.ui.shareFile
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Lambda

// No-argument action shared by several screens; [kind] selects the body that runs.
class ShareCardAction private constructor(
    val kind: Int,
    val subject: Any?,
    val scope: Any?,
    val payload: Any?,
    val primaryState: p0.U_2,
    val secondaryState: p0.U_2,
    val extra: Any?,
    val option: Any?,
    val callback: Any?,
) : Lambda<Any?>(0), E8.a_2 {

    /**
     * This is kind 0. The slots are filled as context to subject, strings to payload, errorState
     * to primaryState, loadingState to secondaryState, passkeyManager to extra, userName to option
     * and onDone to callback.
     */
    constructor(
        onDone: E8.a_2,
        passkeyManager: PasskeyManager,
        strings: AuthStrings,
        scope: T8.c_2,
        context: Context,
        userName: String,
        errorState: p0.U_2,
        loadingState: p0.U_2,
    ) : this(0, context, scope, strings, errorState, loadingState, passkeyManager, userName, onDone)

    /**
     * This is kind 1. The slots are filled as passkeyInfo to subject, errorState to primaryState,
     * loadingState to secondaryState, passkeyManager to extra, resultState to option and
     * confirmState to callback.
     */
    constructor(
        passkeyInfo: PasskeyInfo,
        errorState: p0.U_2,
        passkeyManager: PasskeyManager,
        strings: AuthStrings,
        loadingState: p0.U_2,
        resultState: p0.U_2,
        scope: T8.c_2,
        confirmState: p0.U_2,
    ) : this(1, passkeyInfo, scope, strings, errorState, loadingState, passkeyManager, resultState, confirmState)

    /**
     * This is kind 2. The slots are filled as viewModel to subject, session to payload,
     * clientState to primaryState, busyState to secondaryState, errorState to extra, note to
     * option and resultState to callback.
     */
    constructor(
        scope: T8.c_2,
        clientState: p0.U_2,
        viewModel: CrmViewModel,
        session: SupportSessionRecord,
        note: String,
        busyState: p0.U_2,
        errorState: p0.U_2,
        resultState: p0.U_2,
    ) : this(2, viewModel, scope, session, clientState, busyState, errorState, note, resultState)

    constructor(
        scope: T8.c_2,
        loadingState: p0.U_2,
        viewModel: CrmViewModel,
        strings: Strings,
        resultState: p0.U_2,
        errorState: p0.U_2,
        imageState: p0.U_2,
        doneState: p0.U_2,
    ) : this(4, viewModel, scope, strings, loadingState, resultState, errorState, imageState, doneState)

    constructor(
        scope: T8.c_2,
        loadingState: p0.U_2,
        resultState: p0.U_2,
        viewModel: CrmViewModel,
        entry: CrmEntry,
        designStrings: FlyerDesignStrings,
        onResult: E8.c_2,
        errorState: p0.U_2,
    ) : this(5, viewModel, scope, entry, loadingState, resultState, designStrings, onResult, errorState)

    /**
     * This is kind 3, although it is declared last. The slots are filled as context to subject,
     * companyState to scope, phoneState to payload, nameState to primaryState, titleState to
     * secondaryState, emailState to extra, websiteState to option and addressState to callback.
     */
    constructor(
        context: Context,
        nameState: p0.U_2,
        titleState: p0.U_2,
        companyState: p0.U_2,
        phoneState: p0.U_2,
        emailState: p0.U_2,
        websiteState: p0.U_2,
        addressState: p0.U_2,
    ) : this(3, context, companyState, phoneState, nameState, titleState, emailState, websiteState, addressState)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val activity = findActivity(subject as Context)
                val errorState = primaryState
                // If no activity is found, only the error message is written and nothing is
                // started.
                if (activity == null) {
                    errorState.value = (payload as AuthStrings).noActivityMessage
                } else {
                    // The loading flag is set and any earlier error is cleared before the login
                    // object is created. Both holders are also passed into it.
                    secondaryState.value = true
                    errorState.value = null
                    val login = PasskeyLoginCoroutine(
                        extra as PasskeyManager,
                        activity,
                        option as String,
                        callback as E8.a_2,
                        payload as AuthStrings,
                        primaryState,
                        secondaryState,
                        null,
                    )
                    O8.B_2.x(scope as O8.y_2, null, null, login, 3)
                }
            }

            1 -> {
                // For kind 1, primaryState holds the error and is cleared first. The true argument
                // passed to PasskeyInfoCoroutine is fixed for this path.
                primaryState.value = null
                val coroutineScope = scope as T8.c_2
                val strings = payload as AuthStrings
                val action = PasskeyInfoCoroutine(
                    extra as PasskeyManager,
                    subject as PasskeyInfo,
                    true,
                    strings,
                    secondaryState,
                    primaryState,
                    option as p0.U_2,
                    null,
                )
                runPasskeyAction(coroutineScope, callback as p0.U_2, secondaryState, strings, action)
            }

            2 -> {
                val clientState = primaryState
                val client = clientState.value as CrmClient?
                if (client != null) {
                    val endSession = EndSupportSession(
                        subject as CrmViewModel,
                        client,
                        payload as SupportSessionRecord,
                        option as String,
                        secondaryState,
                        extra as p0.U_2,
                        clientState,
                        callback as p0.U_2,
                        null,
                    )
                    O8.B_2.x(scope as O8.y_2, null, null, endSession, 3)
                }
            }

            3 -> {
                // Draws the card twice on one A4 page and hands the PDF to the share sheet.
                val card = buildCard(
                    primaryState,
                    secondaryState,
                    scope as p0.U_2,
                    payload as p0.U_2,
                    extra as p0.U_2,
                    option as p0.U_2,
                    callback as p0.U_2,
                )
                shareBusinessCard(subject as Context, card)
            }

            4 -> {
                // For kind 4, primaryState is the loading holder and is set before submission. It
                // is also handed to the coroutine.
                primaryState.value = true
                val submit = SubmitCardCoroutine(
                    subject as CrmViewModel,
                    payload as Strings,
                    secondaryState,
                    extra as p0.U_2,
                    option as p0.U_2,
                    callback as p0.U_2,
                    primaryState,
                    null,
                )
                O8.B_2.x(scope as O8.y_2, null, null, submit, 3)
            }

            else -> {
                // This branch is reached by kind 5 and by any other unmatched value. It sets
                // loading to true and clears the result holder before processing.
                primaryState.value = true
                secondaryState.value = null
                val process = ProcessEntryCoroutine(
                    subject as CrmViewModel,
                    payload as CrmEntry,
                    extra as FlyerDesignStrings,
                    option as E8.c_2,
                    callback as p0.U_2,
                    primaryState,
                    secondaryState,
                    null,
                )
                O8.B_2.x(scope as O8.y_2, null, null, process, 3)
            }
        }
        return Unit
    }
}
