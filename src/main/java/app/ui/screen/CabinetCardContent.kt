/*
 * Renders the body of a Compose cabinet card from state holders passed in by the caller: a header
 * with an active-session chip, cabinet details picked by the peek result, an access button with
 * its hints, and a collapsible session history. The class keeps no state of its own. Each `.value`
 * read during `invoke` subscribes the composition to that holder. The click handlers
 * `EndSessionClick` and `CabinetButtonClick` get the same holders, so anything they write back,
 * such as the session, the lock flag, the error or the history, redraws this card on the next
 * recomposition.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.common.SelectorComparator
import app.crm.CrmClient
import app.crm.PeekResult
import app.crm.SupportSessionRecord
import app.crm.viewmodel.CrmViewModel
import app.session.EndSessionClick
import app.ui.theme.AppColors
import app.ui2.InfoItem
import app.ui2.SessionHistoryRow
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the cabinet card: active session chip, cabinet info,
 * the access button and the session history.
 */
class CabinetCardContent(
    private val ownerGranted: Boolean,
    private val sessionState: MutableState<SupportSessionRecord?>,
    private val isSubmitting: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val actions: CrmViewModel,
    private val viewModel: CrmClient,
    private val sessionId: String,
    private val errorMessage: MutableState<String?>,
    private val sessionHistory: MutableState<List<SupportSessionRecord>>,
    private val isLoading: MutableState<Boolean>,
    private val peekState: MutableState<PeekResult>,
    private val hasSupportAccess: Boolean,
    private val supportAccessLevel: String,
    private val context: Context,
    private val isLocked: MutableState<Boolean>,
    private val isHistoryExpanded: MutableState<Boolean>,
) {
    /**
     * Being an `operator fun`, the instance can be called like a composable function. It lays out
     * the sections top to bottom inside one padded `Column`.
     */
    @Composable
    operator fun invoke(
        cardScope: ColumnScope
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "🔎 Кабинет admin.example",
                    modifier = Modifier.weight(1f),
                    color = AppColors.title,
                    fontWeight = FontWeight.SemiBold
                )
                // The chip and its end action appear only while a session record is present.
                // Reading the value here makes the header recompose when the handler clears or
                // replaces it.
                val sessionRecord = this@CabinetCardContent.sessionState.value
                if (sessionRecord != null) {
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(AppColors.chipBackground)
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The middle-dot suffix is added only for a non-blank label. A label of
                        // "A1" gives "Активная сессия · A1", while an empty or whitespace-only
                        // label gives just "Активная сессия".
                        Text(
                            text = "Активная сессия" + (if (!sessionRecord.label.isBlank()) " · ${sessionRecord.label}" else ""),
                            color = AppColors.chipText,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Spacer(Modifier.width(8.dp))
                        // While `isSubmitting` is true, the link shows an ellipsis and its
                        // `clickable` is disabled, so a second end request cannot start before the
                        // first finishes. The handler receives the same holders, so it can flip
                        // `isSubmitting` and update the session, error and history it changes.
                        Text(
                            text = if (this@CabinetCardContent.isSubmitting.value) "…" else "Завершить",
                            modifier = Modifier.clickable(
                                enabled = !this@CabinetCardContent.isSubmitting.value,
                                onClick = EndSessionClick(
                                    scope,
                                    sessionState,
                                    actions,
                                    viewModel,
                                    sessionId,
                                    isSubmitting,
                                    errorMessage,
                                    sessionHistory
                                )
                            ),
                            color = AppColors.chipText,
                            textDecoration = TextDecoration.Underline,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // Loading takes precedence: the peek result is shown only once `isLoading` is false,
            // whatever `peekState` holds.
            if (this@CabinetCardContent.isLoading.value) {
                Text(
                    text = "Загрузка…",
                    color = AppColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            } else {
                val value = this@CabinetCardContent.peekState.value
                // Only the `Forbidden`, `Unavailable` and `Ok` subtypes draw anything. Any other
                // `PeekResult` value leaves this area empty apart from the spacers.
                if (value is PeekResult.Forbidden) {
                    Text(
                        text = "У вас нет доступа саппорт-агента (email не в аллоулисте).",
                        color = AppColors.warning,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else if (value is PeekResult.Unavailable) {
                    Text(
                        text = "Информация о кабинете сейчас недоступна (сетевая ошибка).",
                        color = AppColors.muted,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else if (value is PeekResult.Ok) {
                    val ok = value as PeekResult.Ok
                    // Only the `Ok` branch reaches the cabinet fields, so the info rows exist only
                    // when the peek succeeded.
                    val info = ok.info
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        InfoItem("Локаций", info.locationCount.toString())
                        // `onboardingCompleted` is a nullable Boolean. A null shows as a dash, so
                        // "unknown" stays distinct from "not completed".
                        val yesNoLabel = when (info.onboardingCompleted) {
                            true -> "Завершён"
                            false -> "Не завершён"
                            null -> "—"
                        }
                        InfoItem("Онбординг", yesNoLabel)
                    }
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        InfoItem("Последний вход", formatDateTime(info.lastLogin))
                        // The level is consulted only when `hasSupportAccess` is true. With
                        // access, exactly "manage" shows full control, and any other string,
                        // including an empty one, shows read-only. Without access, "Не
                        // предоставлен" is shown whatever the level.
                        InfoItem("Доступ саппорта", if (!hasSupportAccess) "Не предоставлен" else if (supportAccessLevel == "manage") "Полное управление" else "Только чтение")
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The button is enabled only when the owner granted access and `isLocked` is false.
            // The handler gets `isLocked` and the other holders, so the lock it sets disables the
            // button on the next recomposition.
            Button(
                onClick = CabinetButtonClick(
                    scope,
                    actions,
                    sessionId,
                    viewModel,
                    context,
                    isLocked,
                    errorMessage,
                    sessionState,
                    sessionHistory
                ),
                enabled = ownerGranted && !this@CabinetCardContent.isLocked.value
            ) {
                // The label is drawn from the same `isLocked` holder, keeping the text in step
                // with the enabled flag.
                CabinetButtonLabel(isLocked)
            }
            // This hint explains why the button is disabled when the owner has not granted access.
            // It is not shown when the button is disabled only because of the lock.
            if (!ownerGranted) {
                Text(
                    text = "Владелец не предоставил доступ на управление кабинетом",
                    modifier = Modifier.padding(top = 4.dp),
                    color = AppColors.muted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The error text comes from the shared holder, so a message written by either click
            // handler appears under the button. It disappears when the holder is set back to null.
            val error = this@CabinetCardContent.errorMessage.value
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.padding(top = 4.dp),
                    color = AppColors.error,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // With an empty history, the whole section is omitted, including its header and
            // toggle.
            if (this@CabinetCardContent.sessionHistory.value.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // `remember` keeps one lambda instance across recompositions, so `clickable`
                // receives a stable `onClick`. The lambda reads the holder at click time, so each
                // tap flips the current value.
                val toggle = remember { { isHistoryExpanded.value = !isHistoryExpanded.value } }
                Row(
                    modifier = Modifier.clickable(onClick = toggle),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "История сессий (" + this@CabinetCardContent.sessionHistory.value.size + ")",
                        color = AppColors.accent,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The arrow follows the expanded flag: "less" while open, "more" while
                    // collapsed.
                    Icon(
                        imageVector = if (this@CabinetCardContent.isHistoryExpanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                        contentDescription = null,
                        tint = AppColors.accent
                    )
                }
                if (this@CabinetCardContent.isHistoryExpanded.value) {
                    Spacer(Modifier.height(6.dp))
                    // `sortedWith` builds a new list on each recomposition while the section is
                    // expanded. The list in `sessionHistory` is left in its own order.
                    val sorted = this@CabinetCardContent.sessionHistory.value.sortedWith(SelectorComparator(7))
                    for (record in sorted) {
                        // One row is emitted per record, in the sorted order, with no limit on the
                        // count.
                        SessionHistoryRow(record)
                    }
                }
            }
        }
    }
}
