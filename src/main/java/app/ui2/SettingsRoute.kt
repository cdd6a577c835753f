package app.ui2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.auth.ContextProbe
import app.crm.viewmodel.CrmViewModel
import app.events.ViewModelCallback
import app.i18n.Languages
import app.i18n.SettingsStrings
import app.ui.screen.ClientsScreenContent
import app.ui.screen.RegistryScreen
import java.util.Locale

/**
 * The settings route (DispatchLambda opcode 23's ScreenContent kind 2): SettingsScreenContent's
 * language radios over Languages.languageCodes, then ClientsScreenContent's settings body (sync,
 * the profile kept on the device, export). "Check for updates" runs ContextProbe mode 2: the installing
 * store's page, or the self-update prompt or a forced check when no store installed the app.
 */
@Composable
fun SettingsRoute(vm: CrmViewModel) {
    val lang by vm.languageFlow.collectAsState()
    val s = remember(lang) { vm.getLocaleConfig() }
    // The tables have no texts for sync, its time and export; those read the same in every language.
    val strings = SettingsStrings(s.settings.language, "Sync", "Sync\u2026", "Last sync", s.clients.company, s.deals.colOwner,
        s.clients.phone, s.clients.email, s.clients.save, s.clients.saving, "Export")
    val profile = remember { vm.loadProfile() }
    RegistryScreen(s.settings.title) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            for (code in Languages.languageCodes) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = lang == code, onClick = ViewModelCallback(vm, 22, code))
                    Text((Languages.languageNames[code] as String?) ?: code.uppercase(Locale.ROOT), style = MaterialTheme.typography.bodyLarge)
                }
            }
            val context = LocalContext.current
            TextButton(onClick = { ContextProbe(2, context)() }, Modifier.padding(horizontal = 8.dp)) { Text("Check for updates") }
            PasskeySettings(vm)
            Box {
                ClientsScreenContent(
                    remember { mutableStateOf(false) }, strings, remember(lang) { mutableStateOf(lang) }, rememberCoroutineScope(),
                    remember { mutableStateOf(false) }, vm, remember { mutableStateOf<String?>(null) },
                    remember { mutableStateOf(profile[0]) }, remember { mutableStateOf(profile[1]) },
                    remember { mutableStateOf(profile[2]) }, remember { mutableStateOf(profile[3]) },
                    remember { mutableStateOf(false) }, LocalContext.current,
                )(PaddingValues(0.dp))
            }
            ApiKeysSection(vm)
        }
    }
}
