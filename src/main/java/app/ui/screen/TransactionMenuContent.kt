/*
 * Renders one of four composable bodies, chosen by an integer type fixed at construction: a list
 * of key/label dropdown items, a status dropdown, a deal summary card, or a block of up to three
 * text lines. The untyped slots serializable, initial and extra change meaning with the type. The
 * two secondary constructors fill them for the status menu (type 1) and the deal card (type 2),
 * and invoke casts them back, so a slot holding the wrong kind fails when it is cast or used. Only
 * the status menu reads the receiver argument.
 */
package app.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmDeal
import app.i18n.Strings
import java.io.Serializable
import app.signin.ContentLambda2
import theme.AppColors
import app.ui2.BetScreens
import app.ui2.HintTextKt
import app.ui.CurrencyFormats

@Suppress("UNCHECKED_CAST")
internal class TransactionMenuContent {
    /**
     * Selects the branch in invoke: 0 gives key/label items, 1 the status menu, 2 the deal card,
     * and any other value the text block.
     */
    private val type: Int
    private val serializable: Any?
    private val initial: Any?
    private val extra: Any?

    constructor(type: Int, serializable: Serializable, initial: Any?, extra: Any?) {
        this.type = type
        this.serializable = serializable
        this.initial = initial
        this.extra = extra
    }

    /**
     * Builds the deal card form: the deal goes in serializable, the strings in extra and the
     * client-click callback in initial, matching the casts in branch 2.
     */
    constructor(deal: CrmDeal, strings: Strings, onClientClick: (CrmDeal) -> Unit) {
        type = 2
        serializable = deal
        extra = strings
        initial = onClientClick
    }

    /**
     * Builds the status menu form: the selected-status state goes in extra, the status list in
     * serializable and the strings in initial, matching branch 1.
     */
    constructor(state: MutableState<String>, statuses: List<String>, strings: Strings) {
        type = 1
        extra = state
        serializable = statuses
        initial = strings
    }

    @Composable
    operator fun invoke(receiver: Any) {
        when (type) {
            0 -> {
                // Each pair is (key, label). The label is displayed, and the key goes to
                // CardItemLambda together with initial cast to a String callback and extra cast to
                // a Boolean state.
                val items = serializable as List<Pair<String, String>>
                for (unit in items) {
                    val key = unit.first
                    val label = unit.second
                    DropdownMenuItem(
                        text = { LabelLambda(label, 3)(currentComposer, 0) },
                        onClick = CardItemLambda(
                            initial as (String) -> Unit,
                            key,
                            extra as MutableState<Boolean>,
                            1,
                        ),
                    )
                }
            }
            1 -> {
                val items = serializable as List<String>
                // The receiver is taken as the close callback here, and any other kind of receiver
                // fails at this cast.
                val onClose = receiver as () -> Unit
                val strings = initial as Strings
                val state = extra as MutableState<String>
                // A leading item built from ContentLambda2 sits above the statuses, and its click
                // runs CloseAction with the close callback and the state.
                DropdownMenuItem(
                    text = { ContentLambda2(strings, 20)(currentComposer, 0) },
                    onClick = CloseAction(onClose, state, 4),
                )
                // One item is added per status in list order, so duplicate statuses produce
                // duplicate items.
                for (status in items) {
                    DropdownMenuItem(
                        text = { LabelLambda(status, 11)(currentComposer, 0) },
                        onClick = StatusItemAction(status, onClose, state, 5),
                    )
                }
            }
            2 -> {
                val deal = serializable as CrmDeal
                val strings = extra as Strings
                val onClientClick = initial as (CrmDeal) -> Unit
                Column(
                    modifier = Modifier.padding(10.dp),
                ) {
                    Row {
                        // A blank title is shown as a dash placeholder.
                        Text(
                            text = if (deal.title.isBlank()) "—" else deal.title,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.y,
                            style = MaterialTheme.typography.k,
                        )
                        // The stage chip receives deal.notes as its stage value, both raw and
                        // through strings.stageLabel.
                        HintTextKt.StageChip(deal.notes, strings.stageLabel(deal.notes))
                    }
                    val clientName = deal.clientName
                    // The client line appears only for a non-null, non-blank name, and tapping it
                    // passes the whole deal to the callback.
                    if (!clientName.isNullOrBlank()) {
                        Text(
                            text = clientName,
                            modifier = Modifier.clickable { onClientClick(deal) },
                            color = AppColors.accent,
                            style = MaterialTheme.typography.l,
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Q,
                    ) {
                        val currency = deal.currency
                        val amount = deal.amount
                        val formattedAmount = CurrencyFormats.formatWithCurrency(currency, amount)
                        // The amount appears only when formatting produced a non-empty string.
                        if (formattedAmount.length > 0) {
                            Text(
                                text = formattedAmount,
                                color = AppColors.muted,
                                style = MaterialTheme.typography.o,
                            )
                        }
                        // The probability is always shown, for example 40 becomes "40%".
                        Text(
                            text = "${deal.probability}%",
                            color = AppColors.muted,
                            style = MaterialTheme.typography.o,
                        )
                        val c = deal.expectedCloseAt
                        // The close date appears only when present. It takes the danger color when
                        // BetScreens.isOverdue reports the deal overdue, and the muted color
                        // otherwise.
                        if (!c.isNullOrBlank()) {
                            Text(
                                text = TextFormatKt.formatDate(c),
                                color = if (BetScreens.isOverdue(deal)) {
                                    AppColors.danger
                                } else {
                                    AppColors.muted
                                },
                                style = MaterialTheme.typography.o,
                            )
                        }
                        // The brand appears only when it is non-null and non-blank.
                        val brand = deal.brand
                        if (!brand.isNullOrBlank()) {
                            Text(
                                text = brand,
                                color = AppColors.subtle,
                                style = MaterialTheme.typography.o,
                            )
                        }
                    }
                    // The owner email appears only when it is non-null and non-blank.
                    val ownerEmail = deal.ownerEmail
                    if (!ownerEmail.isNullOrBlank()) {
                        Text(
                            text = ownerEmail,
                            color = AppColors.subtle,
                            style = MaterialTheme.typography.o,
                        )
                    }
                }
            }
            else -> {
                // In the fallback block, serializable is the caption and initial is the main
                // value. Extra is an optional third line shown only when it is non-empty. All
                // three must be Strings, or the casts fail.
                Column(
                    modifier = Modifier.padding(12.dp),
                ) {
                    Text(
                        text = serializable as String,
                        color = AppColors.muted,
                        style = MaterialTheme.typography.o,
                    )
                    Text(
                        text = initial as String,
                        fontWeight = FontWeight.L,
                        style = MaterialTheme.typography.f,
                    )
                    val extraText = extra as String
                    if (extraText.length > 0) {
                        Text(
                            text = extraText,
                            color = AppColors.muted,
                            style = MaterialTheme.typography.o,
                        )
                    }
                }
            }
        }
    }
}
