package ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** The login screen's unlock button; it can be pressed only while [enabled] and [active]. */
@Composable
fun UnlockButton(enabled: Boolean, onClick: () -> Unit, active: Boolean) {
    Button(onClick = onClick, enabled = enabled && active, modifier = Modifier.fillMaxWidth().testTag("login-unlock")) {
        Icon(Icons.Filled.LockOpen, contentDescription = null)
    }
}
