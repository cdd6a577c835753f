/*
 * Rebuilds a MapView's overlays from the current data each time it is invoked, then redraws the
 * map. It adds one marker per client, one pin per city search result, and a marker for the
 * selected location if there is one. Clearing first means repeated calls replace markers instead
 * of stacking them, but it also drops any overlay added by other code.
 */
package app.ui.screen

import android.graphics.Color
import androidx.compose.runtime.MutableState
import app.crm.PlaceResult
import app.crm.CrmClient
import app.crm.LeadDefaults
import app.ui2.createMarkerIcon
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class MapMarkerBinder(
    private val markerData: List<CrmClient>,
    private val onMarkerClick: (String) -> Unit,
    private val cityPins: MutableState<List<PlaceResult>>,
    private val selectedPin: MutableState<PlaceResult?>,
    private val selectedLocation: MutableState<GeoPoint?>,
) : (MapView) -> Unit {

    override fun invoke(mapView: MapView) {
        mapView.overlays.clear()

        markerData.forEach { client ->
            val mapView2 = mapView
            mapView2.overlays.add(Marker(mapView2).apply {
                id = client.id
                // Each client passed in must have both coordinates; a null lat or lng throws here.
                position = GeoPoint(client.lat!!, client.lng!!)
                setAnchor(0.5f, 0.5f)
                // A status missing from leadStatusColors, or a null status, falls back to the
                // fixed default color.
                val statusColor = (LeadDefaults.leadStatusColors[client.status] ?: 0xFF94A3B8) as Long
                icon = createMarkerIcon(
                    mapView2,
                    statusColor.toInt(),
                    false
                )
                title = client.name
                setOnMarkerClickListener { marker, _ ->
                    onMarkerClick(marker.id)
                    true
                }
            })
        }

        cityPins.value.forEach { place ->
            val mapView2 = mapView
            mapView2.overlays.add(Marker(mapView2).apply {
                position = GeoPoint(place.lat, place.lng)
                // Anchor (0.5, 1.0) puts the pin's bottom centre on the place, whereas client and
                // selected-location markers are centred on their points.
                setAnchor(0.5f, 1.0f)
                title = place.name
                setOnMarkerClickListener { _, _ ->
                    selectedPin.value = place
                    true
                }
            })
        }

        selectedLocation.value?.let { point ->
            val mapView2 = mapView
            mapView2.overlays.add(Marker(mapView2).apply {
                position = point
                setAnchor(0.5f, 0.5f)
                icon = createMarkerIcon(
                    mapView2,
                    Color.parseColor("#2563EB"),
                    true
                )
            })
        }

        // Needed so the map redraws with the new overlay list.
        mapView.invalidate()
    }
}
