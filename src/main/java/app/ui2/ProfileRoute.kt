/*
 * Shows the signed-in e-mail and an editable list of addresses the work is shared with, then saves
 * that list on request. Remembered flags and text holders carry all the screen's state.
 * LoadPlaceCoroutine fills the list, the e-mail and the loading flag once, when the route enters
 * composition. The field and buttons then edit the list in memory, and Save hands the same list
 * and the saving flag to FetchCoroutine in a coroutine tied to this composition. Nothing reaches
 * the server until Save is pressed.
 */
package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.FetchCoroutine
import app.ui.screen.LoadPlaceCoroutine
import app.ui.screen.LoadingView
import app.ui.screen.RegistryScreen
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/**
 * The profile route (FormScreen's sharing form, which stays out of the build): the user's e-mail
 * and the e-mails the work is shared with, loaded by LoadPlaceCoroutine; one is added or removed
 * here and the list saved through FetchCoroutine (ActionCallback kind 6's save).
 */
@Composable
fun ProfileRoute(vm: CrmViewModel) {
    // Read once per entry into composition, so a later language change does not refresh these
    // texts here.
    val strings = remember { vm.getLocaleConfig().profile }
    val scope = rememberCoroutineScope()
    // Starts true so LoadingView shows first; nothing on this screen clears it, and only
    // LoadPlaceCoroutine receives this state.
    val loading = remember { mutableStateOf(true) }
    val saving = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    val typed = remember { mutableStateOf("") }
    val shareWith = remember { mutableStateListOf<String>() }
    // Keyed on Unit, so the load runs once when the route appears, not on each recomposition.
    LaunchedEffect(Unit) { LoadPlaceCoroutine(vm, shareWith, email, loading).invoke(this) }
    RegistryScreen(strings.title) {
        if (loading.value) LoadingView() else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(strings.emailLabel, color = AppColors.textMuted, style = MaterialTheme.typography.labelLarge)
            Text(email.value, style = MaterialTheme.typography.titleMedium)
            Text(strings.shareWithLabel, Modifier.padding(top = 20.dp), style = MaterialTheme.typography.labelLarge)
            Text(strings.shareWithHint, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(typed.value, { typed.value = it }, Modifier.weight(1f).testTag("share-email"), singleLine = true)
                TextButton(onClick = {
                    val added = typed.value.trim()
                    if (added.isNotEmpty() && added !in shareWith) shareWith.add(added)
                    typed.value = ""
                }, modifier = Modifier.testTag("share-add")) { Text(strings.addEmail) }
            }
            // Loops over a copy of the state list, so a row's remove button changes the list for
            // the next composition without touching this loop.
            for (shared in shareWith.toList()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(shared, Modifier.weight(1f))
                    TextButton(onClick = { shareWith.remove(shared) }, modifier = Modifier.testTag("share-remove-$shared")) { Text(strings.removeTip) }
                }
            }
            // Setting saving first disables the button at once, so a second tap cannot start
            // another save; nothing here sets it back, and FetchCoroutine receives the flag.
            Button(onClick = {
                saving.value = true
                scope.launch { FetchCoroutine(vm, shareWith, strings, saving)() }
            }, enabled = !saving.value, modifier = Modifier.fillMaxWidth().testTag("share-save")) { Text(strings.save) }
        }
    }
}
