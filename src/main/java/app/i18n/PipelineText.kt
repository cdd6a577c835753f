/*
 * Groups required strings into an immutable value compared field by field.
 */
package app.i18n

data class PipelineText(
    val title: String,
    val showTerminal: String,
    val dragHere: String,
    val moveTo: String,
    val errorChangeStatus: String,
)
