/*
 * Holds required text strings as one immutable value; no field has a default.
 */
package app.i18n

data class MapText(
    val title: String,
    val onMap: String,
    val noCoords: String,
    val allStatuses: String,
    val nearMe: String,
    val followMe: String,
    val nearbyList: String,
    val nearbyEmpty: String,
    val geoError: String,
    val searchPlaces: String,
    val addAsClient: String,
)
