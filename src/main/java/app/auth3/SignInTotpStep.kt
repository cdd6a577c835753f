/*
 * Draws the TOTP code step as a centred column holding a title, a hint, a six-digit code field, an
 * optional error line, a submit button and a back link. The four states are shared with the caller
 * and with TotpVerifyCoroutine, which submit launches only after it sets the loading flag and
 * clears the error. Each control reads verified and loadingState when it recomposes, so a change
 * to either one enables or disables the field and the buttons with no further call.
 */
package app.auth3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.auth.AuthSignInResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The TOTP sign-in step that SignInTotpContent.kt draws in compiled-Compose form, written as an
 * ordinary composable, element for element. [verifier] answers the pending challenge with the
 * code; [verified] locks the step.
 */
@Composable
fun SignInTotpStep(
    strings: TotpStepStrings,
    submitFocus: FocusRequester,
    onBack: () -> Unit,
    codeState: MutableState<String>,
    verified: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    scope: CoroutineScope,
    verifier: suspend (String) -> AuthSignInResult,
) {
    // The submit button and the keyboard's Done run the same action.
    val submit: () -> Unit = {
        loadingState.value = true
        errorMessage.value = null
        scope.launch { TotpVerifyCoroutine(strings, verifier, codeState, loadingState, errorMessage, verified) }
    }
    // The 24 dp padding keeps the content off the screen edges, and the box centres the column
    // both ways.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        // The column is at most 420 dp wide and otherwise takes the full width. On a 360 dp
        // screen, for example, it is 312 dp wide after 24 dp of padding on each side.
        Column(Modifier.widthIn(max = 420.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(strings.title, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            Text(strings.hint, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(24.dp))
            // Each edit keeps only the digits and then the first six. Pasting "12 34-567" gives
            // "123456". Each edit also clears the error, so the red field state and the error line
            // go away as soon as the user types.
            OutlinedTextField(
                value = codeState.value,
                onValueChange = { codeState.value = it.filter(Char::isDigit).take(6); errorMessage.value = null },
                modifier = Modifier.fillMaxWidth().focusRequester(submitFocus).testTag("sign-in-totp-code"),
                // The field accepts input only while the step is neither locked nor loading.
                enabled = !verified.value && !loadingState.value,
                textStyle = TextStyle(fontSize = 22.sp, letterSpacing = 6.sp, textAlign = TextAlign.Center),
                label = { Text(strings.codeLabel) },
                isError = errorMessage.value != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                singleLine = true,
            )
            // The spacer and the error text are drawn only while errorMessage is non-null. The tag
            // lets tests find the message.
            errorMessage.value?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, Modifier.testTag("sign-in-totp-error"), color = MaterialTheme.colorScheme.error)
            }
            // Once verified is true, the submit button stays disabled and shows the verifying text
            // in place of the submit text.
            Spacer(Modifier.height(16.dp))
            // Submit needs exactly six characters, an unlocked step and no request in flight.
            Button(
                onClick = submit,
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("sign-in-totp-submit"),
                enabled = !verified.value && !loadingState.value && codeState.value.length == 6,
            ) { Text(if (verified.value) strings.verifying else strings.submit) }
            Spacer(Modifier.height(8.dp))
            // Back stays enabled during loading.
            TextButton(onClick = onBack, modifier = Modifier.testTag("sign-in-totp-back"), enabled = !verified.value) { Text(strings.back) }
        }
    }
}
