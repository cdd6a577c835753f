package app.ui.theme

import androidx.compose.ui.graphics.Color

/** The app's shared colours (slate greys, as PipelineConfig's NEW stage). */
object AppColors {
    val cardBackground = Color(0xFFFFFFFF)
    val columnBackground = Color(0xFFF1F5F9)
    val textSecondary = Color(0xFF64748B)
    val textMuted = Color(0xFF94A3B8)
    val accent = Color(0xFF2563EB)
    val success = Color(0xFF16A34A)
    val error = Color(0xFFDC2626)
}
