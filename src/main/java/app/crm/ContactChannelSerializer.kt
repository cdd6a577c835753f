/*
 * Serializable contact-channel and flyer-code records, plus display metadata for channel types;
 * the fixed serial names set the class names written and read by kotlinx.serialization.
 */
package app.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanmevia.support.data.ContactChannel")
data class ContactChannel(
    val type: String,
    val value: String,
    val label: String? = null,
)

/**
 * Both fields default to empty strings, so input lacking either key still decodes.
 */
@Serializable
@SerialName("com.lanmevia.support.data.FlyerCode")
data class FlyerCode(val code: String = "", val kind: String = "")

/** Channel-type metadata (label + leading icon glyph + input placeholder). */
internal data class ChannelMeta(val label: String, val icon: String, val placeholder: String)
