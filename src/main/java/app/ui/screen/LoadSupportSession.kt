/*
 * Pushes the client through the view model and, only when that yields a non-null result, seeds the
 * screen's state holders from it and reports the saved message. The field names do not match the
 * targets they fill, for example sessionEnd feeds emailTarget and sessionFlags feeds
 * historyTarget, so go by the bindState parameter names.
 */
package app.ui.screen

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui2.DetailScreens
import z0.q_2

class LoadSupportSession(
    val api: CrmViewModel,
    val client: CrmClient,
    val strings: Strings,
    val loading: MutableState<Boolean>,
    val sessionOpen: q_2,
    val sessionName: MutableState<CrmClient?>,
    val sessionEnd: MutableState<Boolean?>,
    val sessionCode: MutableState<Boolean?>,
    val sessionStatus: MutableState<Boolean?>,
    val sessionError: MutableState<String?>,
    val sessionDetails: MutableState<ComponentActivity?>,
    val sessionTime: MutableState<Boolean?>,
    val sessionLabel: MutableState<String?>,
    val sessionFlags: MutableState<CrmClient?>,
) {
    suspend fun run() {
        val result = api.pushContact(client)
        // Loading is cleared before the null check, so it also stops when pushContact returns null
        // and nothing is bound.
        loading.value = false
        if (result != null) {
            DetailScreens.bindState(
                screenState = this.sessionOpen,
                nameTarget = this.sessionName,
                emailTarget = this.sessionEnd,
                phoneTarget = this.sessionCode,
                organizationTarget = this.sessionStatus,
                tagsTarget = this.sessionError,
                rolesTarget = this.sessionDetails,
                sipTarget = this.sessionTime,
                saveErrorTarget = this.sessionLabel,
                historyTarget = this.sessionFlags,
                seed = result,
            )
            // The saved confirmation is sent through setError and only after a non-null result has
            // been bound.
            api.setError(strings.contactForm.savedMessage)
        }
    }
}
