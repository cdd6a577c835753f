package app.crm

// ── Flyer detail (flyer + its codes + events) ────────────────────────
data class FlyerDetail(
    val meta: FlyerMeta?,
    val codes: List<AdminCodeRecord>,
    val events: List<Any>,
)
