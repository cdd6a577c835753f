/*
 * Renders the login screen as one of three views chosen from hoisted state: a scanner prompt when
 * neither showQrCode nor isVerifying is set, an unlock view with an optional PIN field when only
 * isVerifying is set, and a manual code form whenever showQrCode is set. LoginScreenContent keeps
 * no state of its own; every field value, flag and the error text live in MutableState objects
 * passed in by the caller, and it writes back into them. Both submit paths run the same sequence
 * on the given scope around the caller's callback. LoginScreen remembers all of these states
 * itself and sends both callbacks to the view model login.
 */
package app.auth3

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.auth.LoginError
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import ui.UnlockButton

/**
 * pinEnabled is a plain Boolean, while the other flags are MutableState so that edits and submit
 * progress cause recomposition; onVerify may be null, but onPinSubmit is required.
 */
@Composable
internal fun LoginScreenContent(
    padding: PaddingValues,
    state: Strings,
    showQrCode: MutableState<Boolean>,
    codeValue: MutableState<String>,
    pinValue: MutableState<String>,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    pinEnabled: Boolean,
    isVerifying: MutableState<Boolean>,
    pinRequired: MutableState<Boolean>,
    onVerify: (suspend (String, String) -> Unit)?,
    coroutineScope: CoroutineScope,
    onPinSubmit: suspend (String, String) -> Unit,
    onBack: () -> Unit,
) {
    // The caller's padding is applied before the 16dp horizontal inset, so the inset sits inside
    // the caller's insets.
    Column(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        // showQrCode is checked before isVerifying, so with both set the manual form is shown, and
        // the form then offers a way back to the scanner.
        if (!showQrCode.value) {
            if (!isVerifying.value) {
                // Scanner prompt, centered on the screen
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = Icons.Filled.QrCodeScanner,
                        contentDescription = null,
                        modifier = Modifier.size(72.dp),
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = state.qr.title,
                        style = MaterialTheme.typography.bodyLarge,
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Button(
                        onClick = { onBack() },
                    ) {
                        Text(text = state.common.back)
                    }

                    TextButton(
                        onClick = remember { { showQrCode.value = true } },
                        modifier = Modifier.testTag("qr-enter-manually"),
                    ) {
                        Text(text = state.qr.enterManually)
                    }
                }
            } else {
                // Unlock view with optional PIN
                if (pinEnabled) {
                    Spacer(modifier = Modifier.height(12.dp))
                    // Shown only when pinEnabled; the digits are masked, a numeric password
                    // keyboard is requested, and the field is disabled while a submit is running.
                    OutlinedTextField(
                        value = pinValue.value,
                        onValueChange = { pinValue.value = it },
                        modifier = Modifier.fillMaxWidth().testTag("login-pin-input"),
                        enabled = !isSubmitting.value,
                        label = { Text(text = state.qr.pinLabel) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // weight(1f) gives this Box all the height the outer Column has left after its
                // other children, which pushes the hint and the manual-entry button to the bottom.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // The first argument is !isSubmitting, the second launches the verify
                    // sequence, and the third is whether an onVerify callback was supplied.
                    UnlockButton(
                        !isSubmitting.value,
                        {
                            // The error is cleared before the awaited call so an old message does
                            // not stay on screen during the new attempt; if onVerify is null, the
                            // coroutine still sets and then clears isSubmitting.
                            coroutineScope.launch {
                                isSubmitting.value = true
                                errorMessage.value = null
                                onVerify?.invoke(codeValue.value, pinValue.value)
                                isSubmitting.value = false
                            }
                        },
                        onVerify != null,
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = state.qr.alignHint,
                    style = MaterialTheme.typography.bodySmall,
                )

                TextButton(
                    onClick = { showQrCode.value = true },
                    modifier = Modifier.align(Alignment.CenterHorizontally).testTag("qr-enter-manually"),
                ) {
                    Text(text = state.qr.enterManually)
                }
            }
        } else {
            // Manual code entry form
            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = state.qr.enterCodeTitle,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )

            Spacer(modifier = Modifier.height(12.dp))

            OutlinedTextField(
                value = codeValue.value,
                onValueChange = { codeValue.value = it },
                modifier = Modifier.fillMaxWidth().testTag("login-code-input"),
                enabled = !isSubmitting.value,
                label = { Text(text = state.qr.codeLabel) },
                singleLine = true,
            )

            // The PIN field appears if either flag is true; LoginScreen passes pinEnabled as true,
            // so there it always appears.
            if (pinRequired.value || pinEnabled) {
                Spacer(modifier = Modifier.height(12.dp))

                OutlinedTextField(
                    value = pinValue.value,
                    onValueChange = { pinValue.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("login-pin-input"),
                    enabled = !isSubmitting.value,
                    label = { Text(text = state.qr.pinLabel) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Only the code is checked: a code of "   " is blank and disables the button, while an
            // empty PIN is still allowed.
            val canSubmit = !isSubmitting.value && !codeValue.value.isBlank()

            Button(
                onClick = {
                    coroutineScope.launch {
                        // onPinSubmit gets the code and PIN as they are when the coroutine runs;
                        // isSubmitting disables both fields and this button until the call
                        // returns.
                        isSubmitting.value = true
                        errorMessage.value = null
                        onPinSubmit(codeValue.value, pinValue.value)
                        isSubmitting.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("login-code-submit"),
                enabled = canSubmit,
            ) {
                // The label switches to the loading text for as long as isSubmitting is true.
                Text(text = if (isSubmitting.value) state.common.loading else state.qr.submit)
            }

            // This is the only control in the form that sets showQrCode back to false, and it is
            // offered only while isVerifying is true.
            if (isVerifying.value) {
                TextButton(
                    onClick = { showQrCode.value = false },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    Text(text = state.qr.useScanner)
                }
            }
        }

        // The error text is shown below whichever view is active, and each submit path clears it
        // before calling its callback.
        errorMessage.value?.let {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
    }
}

/**
 * The login screen with its own state: a typed code or pasted link and the PIN go to
 * [CrmViewModel.loginWithEmail], and a failure's message is shown. Back returns through [onBack].
 */
@Composable
internal fun LoginScreen(viewModel: CrmViewModel, strings: Strings, onBack: () -> Unit) {
    // A system back press calls onBack, the same callback as the Back button on the scanner
    // prompt.
    BackHandler(onBack = onBack)
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Only a LoginError result sets the message; any other result leaves errorMessage as it is,
    // and it was already cleared to null before the call.
    val login: suspend (String, String) -> Unit = { code, pin ->
        (viewModel.loginWithEmail(code, pin) as? LoginError)?.let { errorMessage.value = it.message }
    }
    // Positional order: showQrCode false, code "", PIN "", errorMessage, isSubmitting false,
    // pinEnabled true, isVerifying false, pinRequired false, login as onVerify, scope, login as
    // onPinSubmit. The screen therefore opens on the scanner prompt.
    LoginScreenContent(
        PaddingValues(), strings, remember { mutableStateOf(false) }, remember { mutableStateOf("") },
        remember { mutableStateOf("") }, errorMessage, remember { mutableStateOf(false) }, true,
        remember { mutableStateOf(false) }, remember { mutableStateOf(false) }, login, rememberCoroutineScope(), login, onBack,
    )
}
