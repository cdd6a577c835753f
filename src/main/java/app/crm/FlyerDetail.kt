package app.crm

// ── Flyer detail (flyer + its codes + events) ────────────────────────
data class FlyerDetail(
    val meta: FlyerMeta?,
    val codes: List<FlyerCode>,
    val events: List<Any>,
)
