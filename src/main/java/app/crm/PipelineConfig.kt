package app.crm

object PipelineConfig {
    val ACTIVE_STAGES = listOf("NEW", "QUALIFIED", "PROPOSAL", "NEGOTIATION")
    val CLOSED_STAGES = listOf("WON", "LOST", "ON_HOLD")
    /**
     * Active stages come first, then closed ones.
     */
    val ALL_STAGES: List<String> = ACTIVE_STAGES + CLOSED_STAGES

    /**
     * Per-stage color as a packed ARGB value. An unknown stage falls back to
     * the color of NEW.
     */
    val STAGE_COLORS: Map<String, Long> = mapOf(
        "NEW"          to 0xFF64748BL,
        "QUALIFIED"    to 0xFF0EA5E9L,
        "PROPOSAL"     to 0xFF8B5CF6L,
        "NEGOTIATION"  to 0xFFF59E0BL,
        "WON"          to 0xFF22C55EL,
        "LOST"         to 0xFFEF4444L,
        "ON_HOLD"      to 0xFF6B7280L,
    )

    /**
     * The fallback repeats the color of NEW, so change both together.
     */
    fun stageColor(stage: String): Long = STAGE_COLORS[stage] ?: 0xFF64748BL

    val DOMAINS     = listOf("brand-ge.example", "vendor.example", "brand-tr.example", "brand-al.example", "vendor-ru.example")
    /**
     * These are three-letter ISO 4217 currency codes.
     */
    val CURRENCIES  = listOf("GEL", "USD", "EUR", "RUB", "TRY", "ALL")
}

/**
 * A deal is open unless its stage is WON or LOST; ON_HOLD still counts as
 * open.
 */
fun CrmDeal.isOpen(): Boolean = stage != "WON" && stage != "LOST"
