/*
 * Holds four flyer contact strings, each defaulting to empty when absent.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class FlyerContact(val phone: String = "", val email: String = "", val website: String = "", val telegram: String = "")
