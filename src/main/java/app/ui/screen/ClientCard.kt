package app.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.CrmClient
import app.crm.LeadDefaults
import app.i18n.Strings
import app.ui.theme.AppColors
import java.time.LocalDate

/**
 * One client of the list, as ComposeContentLambda kind 11 (the card's compiled form) draws it:
 * name with the status, contact and city, and the next contact date, red once it is past.
 */
@Composable
fun ClientCard(client: CrmClient, strings: Strings, onClick: (CrmClient) -> Unit) {
    Card(Modifier.fillMaxWidth().clickable { onClick(client) }) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(client.name.ifBlank { "\u2014" }, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                val color = (LeadDefaults.leadStatusColors[client.status] as Long?) ?: 0xFF94A3B8L
                Text(strings.statusLabel(client.status), color = Color(color), style = MaterialTheme.typography.labelMedium)
            }
            val subtitle = listOfNotNull(client.contactName, client.city).filter { it.isNotBlank() }.joinToString(" \u00b7 ")
            if (subtitle.isNotEmpty()) Text(subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            client.nextContactAt?.let {
                Text("\u2192 " + it.take(10), color = if (isPastDate(it)) MaterialTheme.colorScheme.error else AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** True when [date] (ISO, a date or a timestamp) falls before today; an unreadable date is not past. */
fun isPastDate(date: String?): Boolean =
    date != null && runCatching { LocalDate.parse(date.take(10)) }.getOrNull()?.isBefore(LocalDate.now()) == true
