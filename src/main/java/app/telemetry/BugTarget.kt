package app.telemetry

/** Element a bug report points at, with optional tag and resource-id selectors. */
data class BugTarget internal constructor(
    val kind: String,
    val name: String,
    val cls: String? = null,
    val label: String,
    val tag: String? = null,
    val resId: String? = null,
    val role: String,
    val path: List<String>,
    val box: IntArray,
) {
    /**
     * A non-blank tag wins over resId, and resId gets an "id/" prefix. Blank values count as
     * absent, so this is null when neither is usable.
     */
    val selector: String?
        get() {
            val safeTag = tag?.takeIf { it.isNotBlank() }
            if (safeTag != null) return safeTag
            return resId?.takeIf { it.isNotBlank() }?.let { "id/$it" }
        }

    /**
     * box is compared by content because IntArray equality is by identity.
     */
    override fun equals(other: Any?): Boolean =
        other is BugTarget && kind == other.kind && name == other.name && cls == other.cls &&
            label == other.label && tag == other.tag && resId == other.resId && role == other.role &&
            path == other.path && box.contentEquals(other.box)

    // The box is left out of the hash; equal targets still hash equally.
    override fun hashCode(): Int = listOf(kind, name, cls, label, tag, resId, role, path).hashCode()
}
