package app.ui2

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.crm.FlyerApiClient
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.submitSignIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signed in from the app's start, the Map tab: the clients with coordinates as markers, my location, nearby places and saving one as a lead. */
@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool).apply {
            addClient(JSONObject().put("name", "Zeta Cafe").put("status", "LEAD").put("lat", 41.70).put("lng", 44.80).put("address", "Rustaveli 1"))
            addClient(JSONObject().put("name", "alpha Hotel").put("status", "WON").put("lat", 41.72).put("lng", 44.83))
            // Beta Bar has no coordinates, so it never gets a marker; this is why the map counts 2
            // of 3 clients.
            addClient(JSONObject().put("name", "Beta Bar").put("status", "LEAD"))
            // Places are what the nearby search returns. The bakery lies near the clients; the
            // grill lies farther north.
            places.add(JSONObject().put("name", "Old Town Bakery").put("address", "Leselidze 5").put("lat", 41.69).put("lng", 44.81))
            places.add(JSONObject().put("name", "Seaside Grill").put("address", "Mtskheta road").put("lat", 41.85).put("lng", 44.83))
        }

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
            FlyerApiClient.crmUrl = crm.endpoint
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Depth-first search from the decor view that returns the first MapView found, or null if the
     * map is not on screen.
     */
    private fun mapView(view: View = rule.activity.window.decorView): MapView? =
        view as? MapView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { mapView(group.getChildAt(it)) } }

    private fun openMap() {
        rule.submitSignIn("ana@example.com", "right-pass")
        // Waiting for all three contacts keeps the marker count from being read while the list is
        // still partial.
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn && vm.contactsFlow.value.size == 3 }
        rule.onNode(hasText("Map") and hasClickAction()).performClick()
    }

    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    @Test
    fun clientsWithCoordinatesAreMarkersFilteredByStatusWithADialog() {
        openMap()
        val map = vm.getLocaleConfig().map
        // The heading joins the map title, the number of clients on the map and the on-map label,
        // with two spaces before the count.
        rule.waitUntil(10_000) { shows(map.title + "  2 " + map.onMap) }
        // Compose settles first, so the MapView's overlays reflect the current list before they
        // are read.
        rule.waitForIdle()
        val view = mapView()!!
        assertEquals(TileSourceFactory.MAPNIK, view.tileProvider.tileSource)
        assertEquals(12.0, view.zoomLevelDouble, 0.0)
        assertEquals(41.7151, view.mapCenter.latitude, 1e-3)
        val markers = view.overlays.filterIsInstance<Marker>()
        assertEquals(setOf("Zeta Cafe", "alpha Hotel"), markers.map { it.title }.toSet())
        val zeta = markers.first { it.title == "Zeta Cafe" }
        // A marker's tap goes through its click listener; Robolectric draws no tiles to hit-test.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        // The listener is invoked on the UI thread because it changes UI state.
        rule.runOnUiThread { (listener.get(zeta) as Marker.OnMarkerClickListener).onMarkerClick(zeta, view) }
        // The marker dialog shows the status label and the address on separate lines.
        rule.waitUntil(5_000) { shows(vm.getLocaleConfig().statusLabel("LEAD") + "\nRustaveli 1") }
        rule.onNode(hasText(vm.getLocaleConfig().common.back)).performClick()
        // The status filter is reached through its "all statuses" label followed by the dropdown
        // arrow.
        rule.onNode(hasText(map.allStatuses + " \u25be")).performClick()
        rule.onNode(hasText(vm.getLocaleConfig().statusLabel("WON"))).performClick()
        rule.waitUntil(5_000) { shows(map.title + "  1 " + map.onMap) }
        rule.waitForIdle()
        // Only alpha Hotel is WON, so it alone keeps its marker after the filter.
        assertEquals(listOf("alpha Hotel"), view.overlays.filterIsInstance<Marker>().map { it.title })
    }

    @Test
    fun myLocationMovesTheMapOrShowsTheLocationError() {
        openMap()
        val map = vm.getLocaleConfig().map
        rule.waitUntil(10_000) { shows(map.nearMe) }
        // Permission is granted but no location has been set yet, so the first tap has no fix and
        // must show the error.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.onNode(hasText(map.nearMe)).performClick()
        rule.waitUntil(5_000) { shows(map.geoError) }
        val manager = rule.activity.getSystemService(LocationManager::class.java)
        // The shadow's last-known GPS location is what the second tap picks up.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.69; longitude = 44.79 })
        rule.onNode(hasText(map.nearMe)).performClick()
        rule.waitForIdle()
        // The fix takes the location error away at once.
        assertFalse(shows(map.geoError))
        val view = mapView()!!
        assertEquals(41.69, view.mapCenter.latitude, 1e-3)
        // One more marker than the two client markers appears once the location fix arrives.
        assertEquals(3, view.overlays.filterIsInstance<Marker>().size)
        // From the new centre the list puts the nearer client first.
        rule.onNode(hasText(map.nearbyList)).performClick()
        rule.waitUntil(5_000) { shows("alpha Hotel") }
        // From 41.69, 44.79, Zeta Cafe is 0.01° away on each axis and alpha Hotel 0.03° and 0.04°,
        // so Zeta Cafe must be listed first.
        val tops = listOf("Zeta Cafe", "alpha Hotel").map { rule.onNode(hasText(it)).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun nearbyPlacesWithinTheZoomRadiusAreListedAndMarked() {
        openMap()
        val map = vm.getLocaleConfig().map
        rule.waitUntil(10_000) { shows(map.title + "  2 " + map.onMap) }
        rule.onNode(hasText(map.searchPlaces)).performClick()
        // Zoom 12 gives a 10 km radius: the bakery is about 3 km from the centre, the grill 15 km.
        rule.waitUntil(5_000) { shows("Old Town Bakery") }
        assertFalse(shows("Seaside Grill"))
        rule.waitForIdle()
        // Three markers: the two clients plus the bakery.
        assertEquals(3, mapView()!!.overlays.filterIsInstance<Marker>().size)
    }

    @Test
    fun aNearbyPlaceSavedAsALeadBecomesAClientWhosePageOpens() {
        openMap()
        val map = vm.getLocaleConfig().map
        rule.waitUntil(10_000) { shows(map.searchPlaces) }
        rule.onNode(hasText(map.searchPlaces)).performClick()
        rule.waitUntil(5_000) { shows("Old Town Bakery") }
        rule.onNode(hasText("Old Town Bakery")).performClick()
        rule.onNode(hasText(map.addAsClient)).performClick()
        rule.waitUntil(5_000) { crm.clients.size == 4 }
        val lead = crm.clients.values.last()
        // Name, address and coordinates are copied from the place, and the status is set to LEAD.
        assertEquals(listOf("Old Town Bakery", "Leselidze 5", "LEAD", 41.69, 44.81), listOf("name", "address", "status", "lat", "lng").map { lead.get(it) })
        // The client's page: its name as the title, with its delete action, in place of the map.
        rule.waitUntil(5_000) { shows("Old Town Bakery") && rule.onAllNodes(hasTestTag("client-delete")).fetchSemanticsNodes().isNotEmpty() && !shows(map.searchPlaces) }
        // Removing the lead restores three clients, which openMap in the other tests waits for.
        crm.clients.remove(lead.getString("id"))
    }
}
