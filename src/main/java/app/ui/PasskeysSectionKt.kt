/*
 * Shows a card listing the account's passkeys and opens dialogs to rename or delete them, with all
 * state held in passkeysSection. The first effect hands the supported and rpHost holders to
 * CheckAndLoadCoroutine. Once supported is true, a second effect loads the list with
 * fetchSessionData, and it runs again when the changes flow emits or the reload counter goes up.
 * Rename and delete go through startRequest, which lets only one request run at a time through the
 * shared busy flag and writes failures into the shared error state. parseError is separate: it
 * checks the outer tags of an XML error response.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.auth3.CheckAndLoadCoroutine
import app.auth3.ErrorMapper
import app.auth3.PasskeyText
import app.crm.viewmodel.ViewModelAction
import app.passkey.PasskeyInfo
import app.passkey.PasskeyList
import app.passkey.PasskeyManager
import aws.smithy.kotlin.runtime.InternalApi
import aws.smithy.kotlin.runtime.serde.DeserializationException
import aws.smithy.kotlin.runtime.serde.xml.XmlTagReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passkeys card of the account, with its rename and delete dialogs.
 */
@Composable
internal fun passkeysSection(
  account: PasskeyManager,
  locale: String,
  viewModelAction: ViewModelAction,
  modifier: Modifier,
) {
    // The text set is rebuilt only when locale changes, not on every recomposition.
    val strings = remember(locale) { PasskeyText.textsFor(locale) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each new value from the account's changes flow is a key of the load effect below, so it
    // triggers a refetch.
    val revision = account.changes.collectAsState()

    // null means support is not yet known, which is kept apart from a confirmed false; the card
    // waits for true.
    val supported = remember { mutableStateOf<Boolean?>(null) }
    val rpHost = remember { mutableStateOf("") }
    val passkeys = remember { mutableStateOf<PasskeyList?>(null) }
    val loading = remember { mutableStateOf(false) }
    // A counter with no meaning of its own; adding one restarts the load effect after a successful
    // delete.
    val reload = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val renaming = remember { mutableStateOf<PasskeyInfo?>(null) }
    val deleting = remember { mutableStateOf<PasskeyInfo?>(null) }
    // Holds the passkey awaiting the second confirmation used when deleting the last usable
    // passkey of its host.
    val confirmingLastDelete = remember { mutableStateOf<PasskeyInfo?>(null) }

    // Keyed on account only, so the check runs once per account even while the card is hidden.
    LaunchedEffect(account) {
        CheckAndLoadCoroutine(account, supported, rpHost).run()
    }

    // Changing any key cancels a load still running and starts a new one, so only the newest fetch
    // writes into passkeys.
    LaunchedEffect(supported.value, revision.value, reload.value) {
        if (supported.value != true) return@LaunchedEffect
        loading.value = true
        error.value = null
        try {
            passkeys.value = account.fetchSessionData()
        } catch (e: Exception) {
            // A failure keeps the previous list and shows the exception message, or loadFailed
            // when the message is null.
            error.value = e.message ?: strings.loadFailed
        } finally {
            loading.value = false
        }
    }

    // Nothing is shown until passkey support has been confirmed
    if (supported.value != true) {
        // Both effects are declared above this return, so they keep running while nothing is
        // drawn.
        return
    }

    Card(modifier = modifier.fillMaxWidth().testTag("passkeys-section")) {
        PasskeysContent(
            strings = strings,
            passkeys = passkeys,
            loading = loading,
            reload = reload,
            locale = locale,
            rpHost = rpHost,
            busy = busy,
            renaming = renaming,
            deleting = deleting,
            context = context,
            error = error,
            account = account,
            scope = scope,
            viewModelAction = viewModelAction,
        )
    }

    // The target is copied to a local so the callbacks below work on a fixed non-null value, even
    // after renaming is cleared.
    val renameTarget = renaming.value
    if (renameTarget != null) {
        passkeyEntry(
            passkey = renameTarget,
            strings = strings,
            onDismiss = { renaming.value = null },
            onConfirm = { name ->
                renaming.value = null
                startRequest(scope, busy, error, strings) {
                    // This request does not bump reload, so the list changes here only if the
                    // account's changes flow emits.
                    account.updatePasskey(renameTarget.id, name)
                }
            },
        )
    }

    val deleteTarget = deleting.value
    if (deleteTarget != null) {
        val all = passkeys.value?.passkeys ?: emptyList()
        // Counts active passkeys whose rpId matches the target's, ignoring case; the target itself
        // counts if it is in the list.
        val sameHost = all.count { !it.revoked && it.rpId.equals(deleteTarget.rpId, ignoreCase = true) }
        // Deleting the last usable passkey of its host asks for a second confirmation
        val isLast = passkeys.value?.passwordless == true && !deleteTarget.revoked && sameHost <= 1
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = {
                TextButton(onClick = {
                    deleting.value = null
                    if (isLast) {
                        // Closing this dialog and setting the new target in the same click swaps
                        // one dialog for the other.
                        confirmingLastDelete.value = deleteTarget
                    } else {
                        startRequest(scope, busy, error, strings) {
                            // The second argument is false on this path and true on the final
                            // confirmation below.
                            account.recordAttempt(deleteTarget.id, false)
                            // Runs only if recordAttempt returns without throwing, so a failed
                            // delete does not refetch.
                            reload.value += 1
                        }
                    }
                }) {
                    Text(strings.delete, color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { deleting.value = null }) { Text(strings.cancel) }
            },
            title = { Text(PasskeyText.fillTemplate(strings.deleteTitle, "name" to deleteTarget.name)) },
            text = { Text(strings.deleteMessage) },
        )
    }

    val lastTarget = confirmingLastDelete.value
    if (lastTarget != null) {
        AlertDialog(
            onDismissRequest = { confirmingLastDelete.value = null },
            confirmButton = {
                TextButton(onClick = {
                    confirmingLastDelete.value = null
                    startRequest(scope, busy, error, strings) {
                        account.recordAttempt(lastTarget.id, true)
                        reload.value += 1
                    }
                }) {
                    Text(strings.delete, color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmingLastDelete.value = null }) { Text(strings.cancel) }
            },
            title = { Text(strings.deleteLastTitle) },
            text = { Text(strings.deleteLastMessage) },
        )
    }
}

/**
 * Starts a background request unless one is already running.
 */
internal fun startRequest(
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  error: MutableState<String?>,
  strings: ErrorMapper,
  action: suspend () -> Unit,
) {
    // busy is set before the coroutine is launched, so a second tap that comes before the launch
    // is also dropped.
    if (busy.value) return
    busy.value = true
    error.value = null
    scope.launch {
        try {
            action()
        } catch (e: Exception) {
            // The error is shown through the same state the load effect uses, so a later
            // successful load clears it.
            error.value = e.message ?: strings.genericError
        } finally {
            // Cleared in finally, so buttons that depend on busy are enabled again after success
            // or failure.
            busy.value = false
        }
    }
}

/**
 * Rename dialog that checks the draft name and passes the trimmed value to onConfirm.
 */
@Composable
internal fun passkeyEntry(
  passkey: PasskeyInfo,
  strings: ErrorMapper,
  onDismiss: () -> Unit,
  onConfirm: (String) -> Unit,
) {
    // Keyed on the passkey id, so opening the dialog for another passkey resets the draft to that
    // passkey's name.
    val name = remember(passkey.id) { mutableStateOf(passkey.name) }
    val trimmed = name.value.trim()
    // Example: "   " trims to empty and gives nameRequired; a 65-character name gives nameTooLong;
    // "  Laptop " trims to "Laptop" and passes.
    val nameError = when {
        trimmed.isEmpty() -> strings.nameRequired
        trimmed.length > 64 -> strings.nameTooLong
        else -> null
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(trimmed) },
                enabled = nameError == null && trimmed != passkey.name,
            ) {
                Text(strings.save)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(strings.cancel) }
        },
        title = { Text(strings.renameTitle) },
        text = {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(strings.nameLabel) },
                isError = nameError != null,
                supportingText = nameError?.let { message -> { Text(message) } },
                singleLine = true,
            )
        },
    )
}

/**
 * One list entry with name, details and action buttons; the caller disables both buttons through
 * enabled.
 */
@Composable
internal fun passkeyRow(
  passkey: PasskeyInfo,
  strings: ErrorMapper,
  locale: String,
  rpHost: String,
  enabled: Boolean,
  onRename: () -> Unit,
  onDelete: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().testTag("passkeys-row")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Key, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = passkey.name,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // lastUsed always adds either a date or neverUsed, so meta is never empty.
        val meta = buildList {
            // A creation time of zero or less is treated as unknown and left out.
            if (passkey.createdAt > 0L) {
                add(PasskeyText.fillTemplate(strings.created, "date" to PasskeyText.formatDate(passkey.createdAt, locale)))
            }
            val lastUsed = passkey.lastUsedAt
            add(
                if (lastUsed != null) {
                    PasskeyText.fillTemplate(strings.lastUsed, "date" to PasskeyText.formatDate(lastUsed, locale))
                } else strings.neverUsed
            )
            passkey.createdFrom?.let { add(it) }
            if (passkey.backupState) add(strings.backedUp)
            // Flags a passkey registered for a different host, but only when both hosts are known
            // and they differ ignoring case.
            if (rpHost.isNotEmpty() && passkey.rpId.isNotEmpty() && !passkey.rpId.equals(rpHost, ignoreCase = true)) {
                add(PasskeyText.fillTemplate(strings.otherHost, "host" to passkey.rpId))
            }
        }
        // Example: a backed-up passkey that was never used reads as created text, then neverUsed,
        // then backedUp, joined by middle dots.
        Text(
            text = meta.joinToString(" \u00b7 "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        if (passkey.revoked) {
            Text(
                text = strings.disabled + ". " + strings.disabledHint,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Revoked passkeys cannot be renamed, but the delete button still shows for them.
            if (!passkey.revoked) {
                TextButton(
                    onClick = onRename,
                    modifier = Modifier.testTag("passkeys-rename-button"),
                    enabled = enabled,
                ) {
                    Text(strings.rename)
                }
            }
            TextButton(
                onClick = onDelete,
                modifier = Modifier.testTag("passkeys-delete-button"),
                enabled = enabled,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text(strings.delete)
            }
        }
    }
}

/**
 * Throws unless node's tag is "ErrorResponse" and its next child tag is "Error". That inner tag
 * is returned.
 */
@OptIn(InternalApi::class)
internal fun parseError(node: XmlTagReader): XmlTagReader {
    if (node.tagName != "ErrorResponse") {
        throw DeserializationException("invalid root, expected <ErrorResponse>; found `${node.tag}`")
    }
    // Moves to node's next child tag; null means node has no further child.
    val error = node.nextTag()
    if (error == null || error.tagName != "Error") {
        // The message shows the found tag, or null when there was none.
        throw DeserializationException("invalid error, expected <Error>; found `${error?.tag}`")
    }
    return error
}
