/*
 * Supplies one Material vector, the filled camera, as the camera prompt's only icon.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.ui.graphics.vector.ImageVector

/** The camera prompt's icon. */
object IconProvider {
    fun get(): ImageVector = Icons.Filled.PhotoCamera
}
