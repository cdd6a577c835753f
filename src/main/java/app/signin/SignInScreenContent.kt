/*
 * Draws the email and password sign-in form as one scrolling column, with an optional alternative
 * login slot, the login-code button and the Google button below it. All state is held by the
 * caller: the composable only reads and writes the MutableStates it is given, so the caller can
 * preset or clear the fields and the error. Each sign-in button launches a coroutine on the given
 * scope. That coroutine sets loadingState for the duration of the call and writes the callback's
 * result into errorMessage.
 */
package app.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.i18n.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The email and password sign-in screen that SignInScreen.kt draws in compiled-Compose form,
 * written as an ordinary composable, element for element. [authenticator] returns null on success
 * and a message otherwise; [googleClient] runs the Google account sign-in the same way.
 */
@Composable
fun SignInScreenContent(
    onAltLogin: (@Composable () -> Unit)?,
    onQrClick: () -> Unit,
    strings: Strings,
    registerText: String,
    loadingState: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
    scope: CoroutineScope,
    authenticator: suspend (String, String) -> String?,
    googleClient: suspend () -> String?,
) {
    // Every control derives its enabled flag from loadingState, so a pending request locks the
    // header action, both fields and all buttons.
    val enabled = !loadingState.value
    // Scrolls, so that the login-code and Google buttons can be reached on a small screen.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp)) {
        // Caps the form at 420dp, so it does not stretch across a wide screen; a narrower screen
        // uses its full width.
        Box(Modifier.widthIn(max = 420.dp)) {
            Column(verticalArrangement = Arrangement.Center) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // This header button shows registerText, and a tap only clears errorMessage.
                    TextButton(onClick = { errorMessage.value = null }, enabled = enabled) { Text(registerText) }
                }
                // The title is a fixed literal, not taken from strings, so it reads the same in
                // every language.
                Text("Brightleaf Support", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(32.dp))
                OutlinedTextField(
                    value = emailState.value,
                    onValueChange = { emailState.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("sign-in-email"),
                    enabled = enabled,
                    label = { Text(strings.email) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = passwordState.value,
                    onValueChange = { passwordState.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("sign-in-password"),
                    enabled = enabled,
                    label = { Text(strings.password) },
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                            // The icon names the next action: VisibilityOff while the password is
                            // shown, Visibility while it is masked. The toggle sets no enabled
                            // flag, so it still responds while a request is pending.
                            Icon(if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, null)
                        }
                    },
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                // Only null hides the error. An empty string still adds the spacer and an empty text.
                errorMessage.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
                Spacer(Modifier.height(20.dp))
                // Submit is enabled only when idle and both fields are filled in.
                Button(
                    onClick = {
                        scope.launch {
                            loadingState.value = true
                            // Clearing first hides the previous error while the request is in
                            // flight.
                            errorMessage.value = null
                            // The field values are read when the coroutine runs. A null result
                            // leaves the error hidden, and a message shows it under the password
                            // field.
                            errorMessage.value = authenticator(emailState.value, passwordState.value)
                            // This reset runs only after the authenticator returns, so the form
                            // stays locked for the whole call.
                            loadingState.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("sign-in-submit"),
                    enabled = enabled && emailState.value.isNotBlank() && passwordState.value.isNotBlank(),
                ) {
                    // While loading, a small spinner replaces the label. The button is disabled at
                    // the same time, because enabled is false.
                    if (loadingState.value) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    else Text(strings.signIn)
                }
                // The alternative login block appears only when the caller passes one. It reuses
                // registerText as its heading.
                if (onAltLogin != null) {
                    Spacer(Modifier.height(8.dp))
                    Column {
                        Text(registerText, style = MaterialTheme.typography.titleSmall)
                        onAltLogin()
                    }
                }
                Spacer(Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(Modifier.height(8.dp))
                // onQrClick is passed through as it is, and loadingState is its only gate.
                OutlinedButton(
                    onClick = onQrClick,
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("sign-in-qr"),
                    enabled = enabled,
                ) { Text(strings.signInQr) }
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            loadingState.value = true
                            // Unlike the email path, this path does not clear errorMessage first.
                            // An earlier error stays visible until googleClient returns, and then
                            // a null result hides it.
                            errorMessage.value = googleClient()
                            loadingState.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp).testTag("sign-in-google"),
                    enabled = enabled,
                ) { Text(strings.signInGoogle) }
                Spacer(Modifier.height(12.dp))
                // The footnote comes last, in the muted onSurfaceVariant colour and the small body
                // style.
                Text(strings.footnote, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
