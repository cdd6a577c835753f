/*
 * Shows the passkey offer: an icon, title and body with a close button, an optional error line,
 * then Later and Create buttons. The two untyped states are shared with PasskeyCreateAction, which
 * sets the loading flag and clears the error before it launches registration. Because the states
 * are read here, the card recomposes whenever they change. Create receives onDismiss as its
 * success callback, so a successful registration also dismisses the card, while close and Later go
 * through DismissPasskeyOfferAction.
 */
package app.auth3

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.passkey.PasskeyManager
import app.ui.icons.IconComposables
import kotlinx.coroutines.CoroutineScope

/**
 * The passkey offer card (PasskeyCardContent's kind 0, moved here from it): flagState holds the
 * error text (String?), textState the loading flag (Boolean) and label goes to the new passkey.
 */
@Composable
fun PasskeyOfferCard(
    onDismiss: () -> Unit,
    manager: PasskeyManager,
    strings: ErrorMapper,
    scope: CoroutineScope,
    context: Context,
    label: String,
    flagState: MutableState<*>,
    textState: MutableState<*>,
) {
    val modifier = Modifier.padding(16.dp)
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                IconComposables.Passkey(), null,
                modifier = Modifier.size(28.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1 lets the text column take all the width the icon and close button leave,
            // which keeps the close button at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    strings.title,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    strings.body,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The close button and "later" share DismissPasskeyOfferAction and differ only in the
            // last argument.
            IconButton(
                onClick = DismissPasskeyOfferAction(0, manager, onDismiss),
                modifier = Modifier.testTag("passkey-prompt-close"),
            ) {
                Icon(Icons.Default.Close, contentDescription = strings.close)
            }
        }
        // flagState must hold a String or null; any other value makes this cast throw during
        // composition.
        val errorMessage = flagState.value as String?
        if (errorMessage != null) {
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Arrangement.End pushes Later and Create to the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons stay disabled while the loading flag is true, until something sets it
            // back to false; textState must hold a non-null Boolean or the cast throws.
            OutlinedButton(
                onClick = DismissPasskeyOfferAction(1, manager, onDismiss),
                modifier = Modifier.testTag("passkey-prompt-later"),
                enabled = !(textState.value as Boolean),
            ) {
                Text(strings.later)
            }
            Spacer(modifier = Modifier.width(8.dp))
            // A fresh action is built on each recomposition. It looks up the activity from the
            // context, and without one it only sets the notSupported text and starts no request.
            Button(
                onClick = PasskeyCreateAction(
                    onDismiss, manager, strings, scope, context,
                    label, flagState, textState
                ),
                modifier = Modifier.testTag("passkey-prompt-create"),
                enabled = !(textState.value as Boolean),
            ) {
                // While loading, a small spinner replaces the Create label inside the disabled
                // button.
                if (textState.value as Boolean) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(strings.create)
                }
            }
        }
    }
}
