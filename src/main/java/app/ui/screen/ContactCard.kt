/*
 * Returns a column-scope lambda that draws a padded column with a title line above a subtitle
 * line. The caller chooses the title color, while the subtitle always uses the secondary text
 * color.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ui.AppColors
import n0.A5_2

/** Content of a contact card: the title over a secondary subtitle line. */
internal fun contactCardContent(
    title: String, subtitle: String, titleColor: Color
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(10.dp)) {
        // The title is the only styled part that depends on an argument, so cards can tint their
        // titles differently.
        Text(
            title, color = titleColor, fontWeight = i1.k_2.L, style = A5_2.a.current.g
        )
        Text(
            subtitle, color = AppColors.SecondaryText, style = A5_2.a.current.o
        )
    }
}
