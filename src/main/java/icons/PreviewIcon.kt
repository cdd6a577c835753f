package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Placeholder art for app.auth3.PreviewIcon (the first commit has no icon file): one solid grey square. */
val previewIcon: ImageVector = ImageVector.Builder("previewIcon", 24.dp, 24.dp, 24f, 24f)
    .path(fill = SolidColor(Color(0xFF757575))) {
        moveTo(4f, 4f)
        horizontalLineTo(20f)
        verticalLineTo(20f)
        horizontalLineTo(4f)
        close()
    }
    .build()
