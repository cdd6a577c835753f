/*
 * Two small composables: one shows a fixed preview icon with no content description, and the other
 * shows fixed sample code text.
 */
package app.auth3

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import icons.previewIcon

@Composable
internal fun PreviewIcon() {
    Icon(
        imageVector = previewIcon,
        contentDescription = null,
    )
}

@Composable
internal fun PreviewCode() {
    Text(
        text = "123456",
    )
}
