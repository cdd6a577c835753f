/*
 * Draws the passkeys card from states the caller owns and writes user actions back into them,
 * while the notice lives only here. Retry bumps reload, each row gets callbacks that put its
 * passkey into renaming or deleting, and Add calls addPasskey. addPasskey marks busy before
 * launching in the caller's scope and clears it when the attempt ends, and busy disables both the
 * rows and the button in between. Failures become a notice, which can carry a sign-in-again
 * button.
 */
package app.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.auth3.ActivityLaunchContinuation
import app.auth3.ErrorMapper
import app.auth3.PasskeyNotice
import app.auth3.SetValueAction
import app.crm.viewmodel.ViewModelAction
import app.passkey.PasskeyException
import app.passkey.PasskeyInfo
import app.passkey.PasskeyList
import app.passkey.PasskeyManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The passkeys card's body: the list with its rows, the load error with a retry, and "Add a
 * passkey" (register/options, Credential Manager create, register/verify) with its notice; a
 * notice that asks to sign in again offers the sign-out of [viewModelAction].
 */
@Composable
internal fun PasskeysContent(
  strings: ErrorMapper,
  passkeys: MutableState<PasskeyList?>,
  loading: MutableState<Boolean>,
  reload: MutableState<Int>,
  locale: String,
  rpHost: MutableState<String>,
  busy: MutableState<Boolean>,
  renaming: MutableState<PasskeyInfo?>,
  deleting: MutableState<PasskeyInfo?>,
  context: Context,
  error: MutableState<String?>,
  account: PasskeyManager,
  scope: CoroutineScope,
  viewModelAction: ViewModelAction,
) {
    // Remembered here rather than passed in, so it survives recomposition but starts empty again
    // whenever this content re-enters composition; addPasskey gets the state itself so its
    // coroutine can write results later.
    val notice = remember { mutableStateOf<PasskeyNotice?>(null) }
    Column(modifier = Modifier.padding(16.dp)) {
        Text(strings.sectionTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(strings.sectionHint, style = MaterialTheme.typography.bodySmall)
        error.value?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            // Retry only increments the counter (for example 0 to 1); it neither clears error nor
            // fetches anything itself.
            TextButton(onClick = { reload.value += 1 }) { Text(strings.retry) }
        }
        notice.value?.let { shown ->
            Text(
                shown.text,
                modifier = Modifier.testTag("passkeys-notice"),
                color = if (shown.error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
            // reauth is true only when addPasskey caught a PasskeyException with code
            // "reauth_required"; every other failure shows the text alone.
            if (shown.reauth) TextButton(onClick = viewModelAction) { Text(strings.signInAgain) }
        }
        // The spinner is added above any list already held, so rows from an earlier load stay
        // visible during a reload.
        if (loading.value) CircularProgressIndicator(modifier = Modifier.size(24.dp))
        val list = passkeys.value?.passkeys.orEmpty()
        // A null list means nothing has arrived yet, so the empty text needs a loaded, empty list
        // and no load in progress; a failed first load shows only the error.
        if (!loading.value && passkeys.value != null && list.isEmpty()) {
            Text(strings.empty, style = MaterialTheme.typography.bodySmall)
        }
        for (passkey in list) {
            // The flag passed is false while an add is running; both callbacks carry the same
            // passkey, one bound to renaming and one to deleting.
            passkeyRow(passkey, strings, locale, rpHost.value, !busy.value,
                SetValueAction(passkey, renaming, 0), SetValueAction(passkey, deleting, 1))
        }
        // Disabled while busy; addPasskey checks busy again, so a second tap before recomposition
        // does not start a second registration.
        Button(
            onClick = { addPasskey(context, strings, notice, account, locale, scope, busy) },
            modifier = Modifier.testTag("passkeys-add-button"),
            enabled = !busy.value,
        ) {
            Text(strings.add)
        }
    }
}

/** Registers a passkey on this device through its activity; the list reloads on the manager's change. */
private fun addPasskey(
  context: Context,
  strings: ErrorMapper,
  notice: MutableState<PasskeyNotice?>,
  account: PasskeyManager,
  locale: String,
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
) {
    // ActivityLaunchContinuation needs an Activity; a context with none in its wrapper chain gets
    // the notSupported error at once, and busy is never touched.
    val activity = ActivityLookup.findActivity(context)
    if (activity == null) {
        notice.value = PasskeyNotice(text = strings.notSupported, error = true, reauth = false)
        return
    }
    if (busy.value) return
    // Set synchronously, before the coroutine starts, so the button and rows disable on the next
    // frame and an old notice disappears.
    busy.value = true
    notice.value = null
    scope.launch {
        try {
            // The continuation is given notice too, so whatever it shows on success comes from it
            // and not from this function.
            ActivityLaunchContinuation(account, activity, locale, strings, notice)()
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the scope is not reported as an error notice; finally
            // still clears busy.
            throw e
        } catch (e: Exception) {
            // A cancelled create shows nothing; a stale sign-in asks to sign in again.
            notice.value = strings.map(e)?.let {
                // When strings.map gives null the notice becomes null; an exception that is not a
                // PasskeyException never asks to sign in again.
                PasskeyNotice(text = it, error = true, reauth = (e as? PasskeyException)?.code == "reauth_required")
            }
        } finally {
            // Runs on success, failure and cancellation alike, so busy cannot stay set and the
            // button always re-enables.
            busy.value = false
        }
    }
}
