/*
 * Compose screens for one CRM client: editing contact phone numbers, finding and linking another
 * client by a seven-character code, logging interactions with their history, and a dropdown of
 * labelled actions. Each composable keeps its UI state in remembered MutableState. Edits go out
 * through callbacks such as onChange and onAdded, or through CrmViewModel suspend calls launched
 * on a composition-scoped coroutine scope. The link flow runs in order: the code is checked
 * against ulidPattern, the name is looked up, a dialog asks for confirmation, and only then is the
 * link made and the list reloaded.
 */
package app.ui.screen

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.i18n.Strings
import app.model.ClientLink
import app.crm.ContactChannel
import app.crm.ContactLinks
import app.crm.CrmContact
import app.crm.findValue
import app.crm.CrmInteraction
import app.ui.theme.AppColors
import app.crm.viewmodel.CrmViewModel

import kotlinx.coroutines.launch

@Composable
fun showContacts(t: Strings, contacts: List<CrmContact>, onChange: (List<CrmContact>) -> Unit) {
    val ctx = LocalContext.current
    val texts = t.clientEdit
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(texts.contactsTitle, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        // A new contact carries only a random UUID as its id, so its card starts with an empty
        // phone field.
        TextButton(onClick = { onChange(contacts + CrmContact(java.util.UUID.randomUUID().toString())) }) { Text("+ ${texts.addContact}") }
    }
    // Returning early skips the card loop, so only the header, the add button and the empty-list
    // text are shown.
    if (contacts.isEmpty()) {
        Text(texts.noContacts, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
        return
    }
    contacts.forEachIndexed { i, c ->
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground)) {
            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // An edit puts the new phone channel first and keeps every other channel after it.
                // For example, channels [email, phone "1"] become [phone "12", email] after typing
                // "2". replaceContactAt then swaps the contact at index i.
                OutlinedTextField(
                    value = c.findValue("phone").orEmpty(),
                    onValueChange = { replaceContactAt(i, onChange, c.copy(channels = listOf(ContactChannel("phone", it)) + c.channels.filter { ch -> ch.type != "phone" }), contacts) },
                    label = { Text(texts.fieldPhone) },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. A contact without a phone produces a bare "tel:" URI.
                TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${c.findValue("phone").orEmpty()}"))) }) { Text(ContactLinks.infoFor("phone").icon) }
            }
        }
    }
}

@Composable
fun showClientDetails(vm: CrmViewModel, s: String?, clientName: String) {
    val t = vm.getLocaleConfig()
    val texts = t.client
    val scope = rememberCoroutineScope()
    val results = remember { mutableStateOf(emptyList<ClientLink>()) }
    val query = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // The Boolean selects the success or error colour for the text. Null hides the message line.
    val message = remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    // Holds the code and the name that was found, waiting for confirmation. While it is non-null,
    // the confirmation dialog is shown.
    val pending = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Keyed on s, so the linked clients are reloaded whenever s changes. A load still running for
    // an earlier key is cancelled.
    LaunchedEffect(s) { results.value = vm.clientLinks(s) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(texts.searchTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(texts.searchHint) },
                singleLine = true
            )
            Spacer(Modifier.width(8.dp))
            // The input is trimmed and uppercased before the check, so " 7zk3m9q " becomes
            // "7ZK3M9Q" and passes. An invalid code sets the error without starting a coroutine,
            // and the loading flag keeps the button disabled during a lookup.
            Button(onClick = {
                val code = query.value.trim().uppercase()
                if (!ulidPattern.matches(code)) {
                    message.value = false to texts.invalidCode
                } else scope.launch {
                    message.value = null
                    loading.value = true
                    val found = vm.findClientName(code)
                    loading.value = false
                    // A successful lookup does not link anything yet. It only fills pending, which
                    // opens the dialog below.
                    if (found == null) message.value = false to texts.notFound else pending.value = code to found
                }
            }, enabled = !loading.value) { Text(if (loading.value) texts.searching else texts.search) }
        }
        message.value?.let { (ok, text) ->
            Spacer(Modifier.height(6.dp))
            Text(text, color = if (ok) AppColors.success else AppColors.error, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(16.dp))
        Text(texts.resultsTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        if (results.value.isEmpty()) Text(texts.noResults, color = AppColors.textMuted, style = MaterialTheme.typography.bodySmall)
        else results.value.forEach { link ->
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = AppColors.cardBackground)) {
                Text(link.name, modifier = Modifier.padding(12.dp))
            }
        }
    }
    // Confirming clears pending before the coroutine starts, so the dialog closes at once while
    // linkClient runs. On success the query is cleared and the list is fetched again, so the new
    // link appears. On failure the query is kept.
    pending.value?.let { (code, name) ->
        AlertDialog(
            onDismissRequest = { pending.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pending.value = null
                    scope.launch {
                        loading.value = true
                        val ok = vm.linkClient(s, clientName, code)
                        loading.value = false
                        message.value = ok to (if (ok) texts.linked else texts.linkFailed)
                        if (ok) {
                            query.value = ""
                            results.value = vm.clientLinks(s)
                        }
                    }
                }) { Text(texts.confirm) }
            },
            dismissButton = { TextButton(onClick = { pending.value = null }) { Text(t.common.cancel) } },
            title = { Text(texts.confirmTitle) },
            text = { Text(texts.confirmMessage(name)) }
        )
    }
}

@Composable
fun showInteractionHistory(t: Strings, interaction: CrmInteraction) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        val status = interaction.newStatus
        Box(Modifier.padding(top = 4.dp)) {
            // Only status changes reserve a 10 dp square in the leading box. Other rows leave that
            // box empty.
            if (interaction.type == "STATUS_CHANGE" && status != null) Box(Modifier.size(10.dp).padding(0.dp))
        }
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (interaction.type == "STATUS_CHANGE" && status != null) StatusBadge(status, t.statusLabel(status))
                else Text(t.activityLabels[interaction.type] ?: interaction.type, color = AppColors.accent, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.weight(1f))
                Text(formatTimestamp(interaction.createdAt), color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            val note = interaction.summary
            // A null, empty or whitespace-only summary draws no note line.
            if (note != null && !note.isBlank()) Text(note, style = MaterialTheme.typography.bodyMedium)
            interaction.createdByEmail?.let { Text(it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

@Composable
fun showLogInteraction(vm: CrmViewModel, s: String?, interactions: List<CrmInteraction>, onAdded: (CrmInteraction) -> Unit) {
    val t = vm.getLocaleConfig(); val texts = t.clientEdit
    val scope = rememberCoroutineScope()
    val type = remember { mutableStateOf("CALL") }; val note = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val menuOpen = remember { mutableStateOf(false) }
            Box {
                AssistChip(onClick = { menuOpen.value = true }, label = { Text(t.activityLabels[type.value] ?: type.value) })
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                    t.activityLabels.forEach { (code, label) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { type.value = code; menuOpen.value = false })
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(texts.summaryPlaceholder) },
                singleLine = true
            )
            Spacer(Modifier.width(8.dp))
            // The note is trimmed and sent even when empty. A null result keeps the typed note so
            // it can be resent. The saving flag disables the button until the call returns.
            FilledIconButton(onClick = {
                val text = note.value.trim()
                scope.launch {
                    saving.value = true
                    val added = vm.addInteraction(s, type.value, text)
                    saving.value = false
                    if (added != null) { note.value = ""; onAdded(added) }
                }
            }, enabled = !saving.value) { Icon(Icons.Filled.Add, contentDescription = texts.add) }
        }
        Spacer(Modifier.height(12.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))
        // With no history, the empty state is shown and the scrolling list is skipped.
        if (interactions.isEmpty()) {
            EmptyState(texts.noHistory)
            return
        }
        // Only this inner column scrolls, so the input row stays in place above the history.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            interactions.forEach { showInteractionHistory(t, it) }
        }
    }
}

@Composable
fun showCollapsible(s: String, actions: MenuActions) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded.value = true }) { Text(s) }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            actions.items.forEach { (label, action) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { expanded.value = false; action() })
            }
        }
    }
}

/**
 * Copies the list, replaces the element at index and passes the copy to onChange, leaving the
 * input list as it was. An index outside the list throws IndexOutOfBoundsException before onChange
 * is called.
 */
fun replaceContactAt(index: Int, onChange: (List<CrmContact>) -> Unit, contact: CrmContact, list: List<CrmContact>) { val updated = list.toMutableList(); updated[index] = contact; onChange(updated) }

// Seven characters of Crockford base32 (no I, L, O or U).
@JvmField
val ulidPattern = Regex("^[0-9A-HJKMNP-TV-Z]{7}$")
