package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ViewModelAction
import app.ui.PasskeySheet
import app.ui.passkeysSection

/**
 * The settings' passkey part: the "sign in faster" offer while PasskeyManager says so, then the
 * account's passkeys (list, add, rename, delete); "Sign in again" signs out.
 */
@Composable
fun PasskeySettings(vm: CrmViewModel) {
    val lang by vm.languageFlow.collectAsState()
    Column {
        PasskeySheet(vm.passkeyManager, lang, initialContent = PaddingValues(horizontal = 16.dp))
        passkeysSection(vm.passkeyManager, lang, ViewModelAction(vm, 2), Modifier.padding(16.dp))
    }
}
