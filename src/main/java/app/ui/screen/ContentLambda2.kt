/*
 * Draws one of three contents from the same profile text; kind 0 shows the label as text, kind 1
 * shows an icon that uses the label as its description, and any other kind shows an accent-tinted
 * icon.
 */
package app.ui.screen

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.i18n.ProfileText
import app.ui.glyphs.AccentIcon
import app.ui.icons.LabelIcon
import app.ui.theme.AppColors

internal class ContentLambda2(
    private val profile: ProfileText,
    private val kind: Int
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> Text(profile.label)
            1 -> Icon(LabelIcon.vector(), profile.label)
            else -> Icon(AccentIcon.vector(), profile.description, tint = AppColors.accent)
        }
    }
}
