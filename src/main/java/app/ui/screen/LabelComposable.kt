/*
 * Shows a text label whose content and accessibility description depend on mode.
 */
package app.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun LabelComposable(mode: Int, desc: String?, key: String) {
    // Mode 0 shows desc or else key; any other mode shows desc and announces desc and key
    // together.
    when (mode) {
        0 -> Text(text = desc ?: key)
        else -> { Text(text = desc!!, modifier = Modifier.semantics { contentDescription = "$desc $key" }) }
    }
}
