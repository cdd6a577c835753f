/*
 * Shows a client's admin cabinet card: the support-access peek, the owner's active support session
 * with an end button, a button that starts a session, and the session history. For each owner id
 * the card first loads the peek, then the client and the active session through
 * ClientLoader.reload, then the history. The history is reloaded after each start or end. The
 * client holder, active session, busy flag and error text are state objects handed to
 * StartSupportSession and EndSupportSession.
 */
package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.PeekResult
import app.crm.SupportSessionRecord
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.EndSupportSession
import app.ui.screen.StartSupportSession
import app.ui.screen.formatTimestamp
import app.ui.theme.AppColors
import kotlinx.coroutines.launch

/** Re-reads the client and the cabinet owner's open support session after a start or an end. */
object ClientLoader {
    /**
     * The client is refreshed only when the holder already has one and the fetch returns non-null,
     * so a failed fetch keeps the old value. The session is replaced in every case, and becomes
     * null when no open active session is found.
     */
    suspend fun reload(vm: CrmViewModel, ownerId: String, client: MutableState<CrmClient?>, session: MutableState<SupportSessionRecord?>) {
        client.value?.let { current -> vm.fetchContact(current.id)?.let { client.value = it } }
        // An open session is one whose status is exactly "active" and whose endedAt is null. Only
        // the first such entry in the listing's order is kept.
        session.value = vm.notesSource.listSessions(ownerId).firstOrNull { it.status == "active" && it.endedAt == null }
    }
}

/**
 * The client's admin cabinet (CabinetCardContent's card, which stays out of the build): what the
 * peek tells, the active session with its end, the button that starts one and opens the handoff
 * link, and the session history, newest first. Shown for a client with a cabinet owner.
 */
@Composable
fun CabinetCard(vm: CrmViewModel, client: CrmClient) {
    // A client with no owner id renders nothing at all. The function returns before creating any
    // state or effect.
    val ownerId = client.ownerSub ?: return
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val holder = remember { mutableStateOf<CrmClient?>(client) }
    val peek = remember { mutableStateOf<PeekResult?>(null) }
    val session = remember { mutableStateOf<SupportSessionRecord?>(null) }
    val history = remember { mutableStateOf<List<SupportSessionRecord>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keyed on the owner id, so it runs once per owner. The peek is read only here and is not
    // refreshed after a session starts or ends.
    LaunchedEffect(ownerId) {
        peek.value = vm.notesSource.peekSession(ownerId)
        ClientLoader.reload(vm, ownerId, holder, session)
        history.value = vm.notesSource.listSessions(ownerId)
    }
    Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text("🔎 Кабинет admin.example", fontWeight = FontWeight.SemiBold)
            session.value?.let { active ->
                Row {
                    Text("Активная сессия · " + formatTimestamp(active.issuedAt), Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
                    TextButton(onClick = {
                        scope.launch {
                            // The holder's reloaded client is used when present, and the client
                            // passed in is the fallback.
                            EndSupportSession(vm, holder.value ?: client, active, ownerId, busy, error, holder, session).run()
                            history.value = vm.notesSource.listSessions(ownerId)
                        }
                    }, enabled = !busy.value, modifier = Modifier.testTag("cabinet-end")) { Text("Завершить") }
                }
            }
            // Only an Ok result whose grantEnabled is true yields true. Loading, Unauthorized and
            // NoSession all yield false, which disables the open button and shows the no-access
            // hint below.
            val granted = when (val result = peek.value) {
                null -> { Text("Загрузка…", color = AppColors.textMuted); false }
                is PeekResult.Unauthorized -> { Text("У вас нет доступа саппорт-агента (email не в аллоулисте).", color = AppColors.error); false }
                is PeekResult.NoSession -> { Text("Информация о кабинете сейчас недоступна.", color = AppColors.textMuted); false }
                is PeekResult.Ok -> {
                    val info = result.data
                    Text("Локаций: ${info.locationsCount} · Онбординг: " + when (info.onboardingCompleted) { true -> "Завершён"; false -> "Не завершён"; null -> "—" })
                    Text("Последний вход: " + formatTimestamp(info.lastLogin) + " · Доступ саппорта: " +
                        if (!info.grantEnabled) "Не предоставлен" else if (info.grantScope == "manage") "Полное управление" else "Только чтение")
                    info.grantEnabled
                }
            }
            // The button needs granted access, no run in progress and no active session, so it
            // stays disabled while an active session is shown above.
            Button(onClick = {
                scope.launch {
                    StartSupportSession(vm, ownerId, holder.value ?: client, context, busy, error, session, holder).run()
                    history.value = vm.notesSource.listSessions(ownerId)
                }
            }, enabled = granted && !busy.value && session.value == null, modifier = Modifier.testTag("cabinet-open")) { Text("Открыть кабинет") }
            if (!granted) Text("Владелец не предоставил доступ на управление кабинетом", color = AppColors.textMuted, style = MaterialTheme.typography.labelSmall)
            error.value?.let { Text(it, color = AppColors.error, style = MaterialTheme.typography.labelSmall) }
            if (history.value.isNotEmpty()) {
                Text("История сессий (" + history.value.size + ")", color = AppColors.accent, style = MaterialTheme.typography.labelMedium)
                // The list is sorted here only for display, newest issuedAt first; the stored
                // history keeps the order that listSessions returned.
                for (record in history.value.sortedByDescending { it.issuedAt }) {
                    // A null status prints as empty text, and the end time is appended only for
                    // sessions that have one.
                    Text(formatTimestamp(record.issuedAt) + " · " + record.actorEmail + " · " + (record.status ?: "") +
                        (record.endedAt?.let { " · " + formatTimestamp(it) } ?: ""), Modifier.testTag("cabinet-history"), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
