/*
 * Holds a place lookup: a found flag, nullable place details and a list of types.
 */
package app.crm

data class GmapsData(
    val found: Boolean,
    val placeId: String?,
    val name: String?,
    val rating: Double?,
    val ratingsTotal: Int?,
    val address: String?,
    val types: List<String>,
    val businessStatus: String?,
)
