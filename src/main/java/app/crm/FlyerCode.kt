package app.crm

import kotlinx.serialization.Serializable

// ─── Flyers ─────────────────────────────────────────────────────────────────

/** A flyer code and its kind. */
@Serializable
data class FlyerCode(val code: String = "", val kind: String = "") {
    /**
     * Empty companion lets extensions be declared on FlyerCode.Companion.
     */
    companion object
}

/** Contact details shown on a flyer. */
@Serializable
data class FlyerContact(
    val phone: String = "",
    val email: String = "",
    val website: String = "",
    val telegram: String = "",
) {
    /**
     * Same for FlyerContact.Companion.
     */
    companion object
}
