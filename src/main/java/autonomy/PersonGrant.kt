package autonomy

import kotlinx.serialization.Serializable

/**
 * A person's grant on a station: kind, id and grant are required; an absent pin reads as "".
 */
@Serializable(with = PersonGrantSerializer::class)
data class PersonGrant(
    val kind: String,
    val id: String,
    val grant: String,
    val pin: String = "",
)
