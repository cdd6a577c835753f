/*
 * Renders one button whose click handler StartupActionLambda builds from the scope, paper state,
 * view model, client, code and callback. Its label comes from ButtonContentLambda with 3.
 */
package app.ui.screen

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import app.i18n.Strings
import kotlinx.coroutines.CoroutineScope

@Composable
fun ScreenContent(
    scope: CoroutineScope,
    paperState: MutableState<FlyerSize>,
    viewModel: CrmViewModel,
    item: CrmClient,
    code: String,
    onResult: (String) -> Unit,
    t: Strings
) {
    Button(onClick = StartupActionLambda(scope, paperState, viewModel, item, code, onResult)) { ButtonContentLambda(t, 3)() }
}
