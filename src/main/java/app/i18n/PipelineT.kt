package app.i18n

/**
 * Pipeline labels; no defaults, so every language sets each field.
 */
data class PipelineT(
    val title: String,
    val showTerminal: String,
    val dragHere: String,
    val moveTo: String,
    val errorChangeStatus: String,
)
