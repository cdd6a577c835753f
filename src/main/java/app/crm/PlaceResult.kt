/*
 * Serializable place record whose coordinates default to 0.0, whose strings default to empty, and
 * whose types default to an empty list.
 */
package app.crm

import kotlinx.serialization.Serializable

@Serializable
data class PlaceResult(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val name: String = "",
    val address: String = "",
    val placeId: String = "",
    val types: List<String> = emptyList(),
) {
    companion object
}
