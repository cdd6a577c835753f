/*
 * Picks one control by a numeric selector. Most cases are buttons whose click handler is built
 * from a fixed number and the shared state, labelled by ButtonContentLambda with a fixed number.
 * Two cases read the shown state directly, once as a String and once as a Boolean, so the caller
 * must pass state of the matching type.
 */
package app.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.i18n.Strings

/** Renders one of several buttons or labels, chosen by [selector]. */
@Composable
fun SectionLambda2(
    selector: Int,
    shown: MutableState<*>,
    t: Strings
) {
    when (selector) {
        0 -> { Button(onClick = ClickHandler(21, shown)) { ButtonContentLambda(t, 4)() } }
        1 -> { Button(onClick = ClickHandler(25, shown)) { ButtonContentLambda(t, 5)() } }
        2 -> {
            // The cast throws unless shown holds a String. The value serves as both the
            // translation key and the fallback text.
            val value = shown.value as String
            Text(text = t.translations[value] ?: value)
        }
        3 -> { Button(onClick = FlagSetter(0, shown)) { ButtonContentLambda(t, 6)() } }
        4 -> { Button(onClick = FlagSetter(3, shown)) { ButtonContentLambda(t, 9)() } }
        5 -> {
            // It is tagged clients-new so UI tests can find it. Its label comes from
            // ContentLambda2 rather than ButtonContentLambda.
            ExtendedFloatingActionButton(
                text = { ContentLambda2(t, 2)() },
                icon = { Icon(imageVector = Icons.Filled.Add, contentDescription = null) },
                onClick = FlagSetter(6, shown),
                modifier = Modifier.testTag("clients-new")
            )
        }
        6 -> { Button(onClick = FlagSetter(19, shown)) { ButtonContentLambda(t, 12)() } }
        7 -> { Button(onClick = FlagSetter(22, shown)) { ButtonContentLambda(t, 16)() } }
        8 -> { Button(onClick = DismissHandler(3, shown)) { ButtonContentLambda(t, 18)() } }
        9 -> { Button(onClick = DismissHandler(5, shown)) { ButtonContentLambda(t, 20)() } }
        // Shows a 20 dp spinner while shown is true; otherwise shows the idle icon, described by
        // t.resources.icon.
        10 -> { if (shown.value as Boolean) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) else Icon(imageVector = idleIcon(), contentDescription = t.resources.icon) }
        else -> { Button(onClick = DismissHandler(13, shown)) { ButtonContentLambda(t, 22)() } }
    }
}
