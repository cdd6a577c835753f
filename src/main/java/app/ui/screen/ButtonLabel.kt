package app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.i18n.Strings

@Composable
fun RowScope.ButtonLabel(
    variant: Int,
    value: String,
    strings: Strings
) {
    // variant decides how value is read. 0 is a status badge, 1 is a chosen option with a dropdown
    // arrow, and anything else is a status filter.
    when (variant) {
        0 -> {
            // value is a status; shown as a badge with its localized label
            StatusBadge(value, strings.statusLabel(value))
        }
        1 -> {
            // value is the selected option; if blank show em-dash
            val selected = value
            // weight(1f) takes the free width and pushes the arrow to the row's end.
            Text(
                if (selected.isBlank()) "—" else optionLabel(selected),
                modifier = Modifier.weight(1f))
            Text(
                "▾")
        }
        else -> {
            // value is the selected status string e.g. "LEAD", "ALL"
            val status = value

            Text(
                if (status == "ALL") strings.filter.all else strings.statusLabel(status),
                maxLines = 1
            )
        }
    }
}
