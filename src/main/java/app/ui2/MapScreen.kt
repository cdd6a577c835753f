package app.ui2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.crm.CrmClient
import app.crm.LeadDefaults
import app.crm.PlaceResult
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui.screen.ButtonSortComparator
import app.ui.screen.ClientNavigation
import app.ui.screen.LoadPointsCoroutine
import app.ui.screen.MapMarkerBinder
import app.ui.screen.RegistryScreen
import app.ui.screen.SaveLeadJob
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * The client map (MapScreens.kt's MapScreen, which stays out in compiled-Compose form, written as
 * an ordinary composable): the clients with coordinates as markers, filtered by "ALL" or one
 * status, with the count in the title, a dialog for the tapped marker, a my-location button and the
 * nearby places around the map's centre as a list and markers; a tapped place can be saved as a
 * LEAD client, whose page then opens through [navigation].
 */
@Composable
fun MapScreen(viewModel: CrmViewModel, navigation: ClientNavigation) {
    val strings = viewModel.getLocaleConfig()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val clients = viewModel.contactsFlow.collectAsState()
    val filter = remember { mutableStateOf("ALL") }
    val selected = remember { mutableStateOf<CrmClient?>(null) }
    val places = remember { mutableStateOf<List<Any?>?>(emptyList()) }
    // LoadPointsCoroutine fills places with PlaceResult rows, never null.
    @Suppress("UNCHECKED_CAST")
    val placePins = places as MutableState<List<PlaceResult>>
    val loading = remember { mutableStateOf(false) }
    val showList = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val selectedPlace = remember { mutableStateOf<PlaceResult?>(null) }
    val savedLead = remember { mutableStateOf<String?>(null) }
    val myLocation = remember { mutableStateOf<GeoPoint?>(null) }
    // Only clients with coordinates; "ALL" shows every status
    val visible = clients.value.filter { it.lat != null && it.lng != null && (filter.value == "ALL" || it.status == filter.value) }
    // Tile source, multi-touch, zoom 12 and the starting centre apply once, when the view is made.
    val mapView = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(12.0)
            controller.setCenter(GeoPoint(41.7151, 44.8271))
        }
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) mapView.onResume()
            if (event == Lifecycle.Event.ON_PAUSE) mapView.onPause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    val filterLabel = if (filter.value == "ALL") strings.map.allStatuses else strings.statusLabel(filter.value)
    val filterOptions = listOf("ALL" to strings.map.allStatuses) + (LeadDefaults.leadStatusNames as List<*>).map { it as String to strings.statusLabel(it) }
    // A grant starts the location lookup; a refusal shows the location error.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) requestLocationUpdates(context, mapView, viewModel, strings, myLocation)
        else viewModel.setError(strings.map.geoError)
    }
    RegistryScreen(strings.map.title + "  " + visible.size + " " + strings.map.onMap, tall = true, actions = {
        FilterDropdown(filterLabel, filterOptions) { filter.value = it }
        TextButton({
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                requestLocationUpdates(context, mapView, viewModel, strings, myLocation)
            } else {
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }) { Text(strings.map.nearMe) }
        TextButton({ showList.value = !showList.value }) { Text(strings.map.nearbyList) }
    }) {
        Box(Modifier.fillMaxSize()) {
            AndroidView(
                factory = { mapView },
                modifier = Modifier.fillMaxSize(),
                update = MapMarkerBinder(visible, { id -> selected.value = visible.find { it.id == id } }, placePins, selectedPlace, myLocation),
            )
            TextButton({
                // Search radius shrinks as the map zooms in, capped at 50 km.
                val radius = (40000.0 / 2.0.pow((mapView.zoomLevelDouble - 10).coerceAtLeast(0.0))).roundToInt().coerceAtMost(50000)
                val center = mapView.mapCenter
                loading.value = true
                scope.launch { LoadPointsCoroutine(viewModel, center, radius, strings, places, loading).run() }
            }, Modifier.align(Alignment.TopEnd), enabled = !loading.value) { Text(strings.map.searchPlaces) }
            val found = places.value.orEmpty().filterIsInstance<PlaceResult>()
            if (showList.value) {
                // The list is sorted by the distance from the map's centre when it is shown.
                ResultList(visible, mapView.mapCenter.latitude to mapView.mapCenter.longitude, Modifier.align(Alignment.BottomCenter))
            } else if (found.isNotEmpty()) Surface(Modifier.align(Alignment.BottomCenter).fillMaxWidth(), shadowElevation = 8.dp) {
                LazyColumn(Modifier.heightIn(max = 280.dp)) {
                    items(found) { place ->
                        ListItem(headlineContent = { Text(place.name) }, supportingContent = { Text(place.address) }, modifier = Modifier.clickable { selectedPlace.value = place })
                    }
                }
            }
        }
    }
    // The dialog is composed only while a marker is selected; dismissing clears the selection.
    selected.value?.let { client ->
        AlertDialog(
            onDismissRequest = { selected.value = null },
            confirmButton = { TextButton({ selected.value = null }) { Text(strings.common.back) } },
            title = { Text(client.name) },
            text = { Text(listOfNotNull(strings.statusLabel(client.status), client.address, client.phone).joinToString("\n")) },
        )
    }
    // The new lead opens from the composition, whichever thread the save ended on.
    savedLead.value?.let { id -> LaunchedEffect(id) { navigation(id) } }
    // A tapped place (list row or pin): ActionCallback kind 5 clears it and saves it as a lead.
    selectedPlace.value?.let { place ->
        AlertDialog(
            onDismissRequest = { selectedPlace.value = null },
            confirmButton = { TextButton({ selectedPlace.value = null; scope.launch { SaveLeadJob(viewModel, place) { savedLead.value = it } } }) { Text(strings.map.addAsClient) } },
            dismissButton = { TextButton({ selectedPlace.value = null }) { Text(strings.common.back) } },
            title = { Text(place.name) },
            text = { Text(place.address) },
        )
    }
}

/** The clients nearest [myLatLon] first, each with its distance, in a panel of at most 280 dp. */
@Composable
fun ResultList(items: List<CrmClient>, myLatLon: Pair<Double, Double>, modifier: Modifier) {
    val sorted = items.sortedWith(ButtonSortComparator(0, myLatLon))
    Surface(modifier.fillMaxWidth(), shadowElevation = 8.dp) {
        LazyColumn(Modifier.heightIn(max = 280.dp)) {
            items(sorted) {
                val km = distanceMeters(myLatLon.first, myLatLon.second, it.lat!!, it.lng!!) / 1000
                ListItem(headlineContent = { Text(it.name) }, supportingContent = { Text("%.1f km".format(km)) })
            }
        }
    }
}

/**
 * Reads the last known location once. If the fine-location check returns anything but 0
 * (PERMISSION_GRANTED), it returns without showing a message. The device's LocationManager stands
 * in for the Play-services location client that MapScreens.kt names.
 */
@SuppressLint("MissingPermission")
fun requestLocationUpdates(context: Context, map: MapView, vm: CrmViewModel, strings: Strings, myLocation: MutableState<GeoPoint?>) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
        val result = runCatching {
            val manager = context.getSystemService(LocationManager::class.java)!!
            val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstNotNullOf { manager.getLastKnownLocation(it) }
            val point = GeoPoint(location.latitude, location.longitude)
            myLocation.value = point
            map.controller.setCenter(point)
            vm.errorState.compareAndSet(strings.map.geoError, null)
        }
        if (result.exceptionOrNull() != null) {
            vm.setError(strings.map.geoError)
        }
    }
}

// Haversine great-circle distance in meters
fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    // The central angle is multiplied by the 6371000 m Earth radius. Example: two points 1 degree
    // of latitude apart on one meridian give about 111195 m; identical points give 0.
    return Math.asin(Math.sqrt(Math.sin(Math.toRadians(lat2 - lat1) / 2.0).pow(2.0) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(Math.toRadians(lon2 - lon1) / 2.0).pow(2.0))) * (2 * 6371000.0)
}

// Round marker: white ring around a colored dot; the ring is wider when isVehicle is set
fun createMarkerIcon(map: MapView, color: Int, isVehicle: Boolean): BitmapDrawable {
    // The bitmap is 36 px square, centered at 18. A vehicle ring has radius 18, filling the bitmap
    // with a 5 px white band around the 13 px dot. Other markers use radius 16, giving a 3 px band
    // and a 2 px transparent edge. Paint(1) turns on anti-aliasing, and -1 is opaque white.
    val createBitmap = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(createBitmap)
    var paint: Paint
    if (isVehicle) {
        paint = Paint(1)
        paint.setColor(-1)
        canvas.drawCircle(18.0f, 18.0f, 18.0f, paint)
        val paint2 = Paint(1)
        paint2.setColor(color)
        canvas.drawCircle(18.0f, 18.0f, 13.0f, paint2)
    } else {
        paint = Paint(1)
        paint.setColor(-1)
        canvas.drawCircle(18.0f, 18.0f, 16.0f, paint)
        val paint3 = Paint(1)
        paint3.setColor(color)
        canvas.drawCircle(18.0f, 18.0f, 13.0f, paint3)
    }
    return BitmapDrawable(map.resources, createBitmap)
}
