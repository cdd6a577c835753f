/*
 * Holds shared Compose row-content lambdas for buttons, so every caller gets the same instance.
 */
package app.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared content lambdas for action buttons. */
internal object ActionButtonContent {
    /**
     * Adds nothing to the row, for buttons with no inner content.
     */
    val NOOP_CONTENT: @Composable RowScope.() -> Unit = {}

    val BUTTON_CONTENT: @Composable RowScope.() -> Unit = {
        Text("\u21bb")
    }

    val TEXT_BUTTON_CONTENT: @Composable RowScope.() -> Unit = {
        Text("\u2715")
    }
}
