package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.ui.graphics.vector.ImageVector

/** The app's own icons; a passkey shows as a key. */
object IconComposables {
    fun Passkey(): ImageVector = Icons.Filled.Key
}
