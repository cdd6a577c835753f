/*
 * Chooses the whole screen from three collected flows of the view model: its load state, its
 * language and its pending challenge. Loading shows a centred spinner and SignedIn shows the
 * bottom navigation. Any other state shows one of three screens, checked in this order: the
 * login-code screen while qrOpen is set, the TOTP step while a challenge is held, or the email and
 * password form. The coroutine scope and the loading and error holders are created here and passed
 * down, so the passkey button and the form share one loading flag and one error message.
 */
package app.activity

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import app.auth3.LoginScreen
import app.auth3.SignInTotpStep
import app.auth3.TotpStepStrings
import app.auth3.TwoFactorStrings
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.signin.SignInScreenContent
import app.ui2.BottomNavScreen
import kotlinx.coroutines.launch

/**
 * The activity's whole content: follows the view model's load state and shows the sign-in screen
 * while no session is stored.
 */
@Composable
fun MainContent(viewModel: CrmViewModel, activity: ComponentActivity) {
    val loadState by viewModel.loadStateFlow.collectAsState()
    // Read so that a language change recomposes the screens with the new texts.
    val language by viewModel.languageFlow.collectAsState()
    // Keyed on language, so getLocaleConfig runs again only when the collected language changes,
    // not on every recomposition.
    val strings = remember(language) { viewModel.getLocaleConfig() }
    // Tied to this composition, so coroutines launched by the TOTP step, the form and the passkey
    // button are cancelled when MainContent leaves the composition.
    val scope = rememberCoroutineScope()
    // Signing in or out closes the login-code screen, so the form shows after sign-out.
    val qrOpen = remember(loadState == LoadStateValue.SignedIn) { mutableStateOf(false) }
    // A non-null value selects the TOTP step, unless the login-code screen is open, which is
    // checked first.
    val challenge by viewModel.state.stateFlow.collectAsState()
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            // Any load state other than Loading and SignedIn goes to the else branch.
            when (loadState) {
                LoadStateValue.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                LoadStateValue.SignedIn -> BottomNavScreen(viewModel)
                else -> if (qrOpen.value) LoginScreen(viewModel, strings) { qrOpen.value = false }
                // While the user pool waits for a challenge answer, the TOTP step replaces the form.
                else if (challenge != null) SignInTotpStep(
                    strings = TwoFactorStrings.localizedStrings[language] ?: TotpStepStrings(),
                    submitFocus = remember { FocusRequester() },
                    onBack = { viewModel.state.challenge.value = null },
                    codeState = remember { mutableStateOf("") },
                    verified = remember { mutableStateOf(false) },
                    loadingState = remember { mutableStateOf(false) },
                    errorMessage = remember { mutableStateOf(null) },
                    scope = scope,
                    verifier = viewModel::verifyTotp,
                ) else {
                    // These are remembered inside this branch, so both holders start fresh each
                    // time the form comes back after the TOTP step or the login-code screen.
                    val loadingState = remember { mutableStateOf(false) }
                    val errorMessage = remember { mutableStateOf<String?>(null) }
                    SignInScreenContent(
                        // The passkey sign-in, under the same loading and error holders as the form.
                        onAltLogin = {
                            OutlinedButton(
                                onClick = {
                                    scope.launch {
                                        // This is set first, so the button's enabled check turns
                                        // false while the passkey request runs and a second tap is
                                        // blocked.
                                        loadingState.value = true
                                        // The returned text replaces any earlier error, and a null
                                        // return clears it.
                                        errorMessage.value = viewModel.signInWithPasskey(activity)
                                        loadingState.value = false
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().testTag("sign-in-passkey"),
                                enabled = !loadingState.value,
                            ) {
                                Icon(Icons.Filled.Key, null)
                                Text(strings.signIn)
                            }
                        },
                        onQrClick = { qrOpen.value = true },
                        strings = strings,
                        registerText = strings.appName,
                        loadingState = loadingState,
                        errorMessage = errorMessage,
                        emailState = remember { mutableStateOf("") },
                        passwordState = remember { mutableStateOf("") },
                        passwordVisible = remember { mutableStateOf(false) },
                        scope = scope,
                        authenticator = viewModel::signIn,
                        googleClient = { viewModel.authenticate(activity) },
                    )
                }
            }
        }
    }
}
