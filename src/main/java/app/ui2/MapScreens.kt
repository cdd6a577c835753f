/*
 * Composes the client map screen, a sorted result panel and a text button with a dropdown menu.
 * MapScreen collects the view model's places, keeps only clients with coordinates in the chosen
 * category, and holds one osmdroid MapView for the composition's lifetime. It passes the places,
 * markers, selection, centering and location state to the screen's action and content lambdas, and
 * requests location updates when its launcher reports true. While a marker is selected an alert
 * dialog is built from it. ResultList sorts items with a comparator given the caller's position,
 * and MessageDialog keeps a menu-open flag for its dropdown.
 */
package app.ui2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.layout.c_2
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.fragment.app.Z_2
import androidx.lifecycle.LifecycleOwner
import api.ApiOptions
import api.ApiSettings
import app.auth3.LocationSuccessListener
import app.auth3.MapScreenContentItems
import app.auth3.PasskeyCardContent
import app.crm.CrmClient
import app.crm.SelectedMarker
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.theme.AppColors
import app.ui.PermissionCheck
import app.ui.RememberSaved
import app.ui.StateCollector
import app.ui.graphics.DispatchLambda
import app.ui.screen.ButtonLabel
import app.ui.screen.ButtonSortComparator
import app.ui.screen.ClientNavigation
import app.ui.screen.ClientSaveForm
import app.ui.screen.ContentWrapper2
import app.ui.screen.DismissHandler
import app.ui.screen.DropdownMenuContent
import app.ui.screen.FilterDefaults
import app.ui.screen.MapScreenContent
import app.ui.screen.ScreenCallbacks
import app.ui.screen.ScreenLayout
import app.ui.screen.SectionLambda2
import app.ui.screen.TextLineContent
import composition.ComposeHelpers
import details.ResultListRestart
import details.SelectedMarkerButtons
import foundation.BoxLayouts
import lambdas.ComposableLambdaFactory
import layout.LayoutModifiers
import location.LocationClient
import material.AlertDialogs
import material.Controls
import material.Surfaces
import node.NodeSetters
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import runtime.ComposeSession
import runtime.Effects
import runtime.NodeApplier
import runtime.NodeUpdater
import runtime.ScopeHolder
import runtime.Slots
import runtime.StateHolder
import runtime.StatePolicy
import support.LocationFailureHandler
import tasks.MainExecutors
import ui.Alignments
import ui.BaseModifier
import ui.ElementModifier
import updates.LocationUpdateHandler
import java.util.ArrayList
import kotlin.math.pow

/**
 * Every remembered slot here is built only when rememberedValue returns Slots.EMPTY and reused
 * afterwards; each start group call is paired with end(false), so slots are found again in the
 * same order.
 */
fun MapScreen(vm: CrmViewModel, navigation: ClientNavigation?, composer: ComposeSession, changed: Int) {
    composer.startRestartGroup(-839723272)
    val strings = vm.strings()
    val context = composer.consume(LocalContext) as Context
    val lifecycleOwner = composer.consume(LocalLifecycleOwner) as LifecycleOwner
    val scopeRemembered = ComposeHelpers.rememberedInGroups(773894976, -492369756, composer)
    val empty = Slots.EMPTY
    val scopeHolder = if (scopeRemembered == empty) ComposeHelpers.rememberScopeHolder(Effects.compositionContext(composer), composer) else scopeRemembered
    composer.end(false)
    val scope = (scopeHolder as ScopeHolder).coroutineScope
    composer.end(false)
    // The view model's places arrive as a state whose value is read below as a list of CrmClient.
    val places = StateCollector.collect(vm.places, composer)
    // ClientSaveForm gets the view model and the places state; the Unit key never changes.
    Effects.launchedEffect(ClientSaveForm(vm, places, null), Unit, composer)
    // The filter state starts from FilterDefaults.initialFilter and is compared below against the
    // literal ALL or a client's category.
    val filter = RememberSaved.remember(arrayOfNulls<Any>(0), null, null, FilterDefaults.initialFilter, composer, 6) as StateHolder
    composer.startReplaceableGroup(-775084431)
    var myLocationRemembered = composer.rememberedValue()
    val policy = StatePolicy.STRUCTURAL
    if (myLocationRemembered == empty) {
        myLocationRemembered = Effects.mutableStateOf(null, policy)
        composer.updateRememberedValue(myLocationRemembered)
    }
    val myLocation = myLocationRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-775082400)
    var markersRemembered = composer.rememberedValue()
    if (markersRemembered == empty) {
        markersRemembered = Effects.mutableStateOf(emptyList<Any?>(), policy)
        composer.updateRememberedValue(markersRemembered)
    }
    val markers = markersRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-775079801)
    var centeredRemembered = composer.rememberedValue()
    if (centeredRemembered == empty) {
        centeredRemembered = Effects.mutableStateOf(false, policy)
        composer.updateRememberedValue(centeredRemembered)
    }
    val centered = centeredRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-775077868)
    var selectedRemembered = composer.rememberedValue()
    if (selectedRemembered == empty) {
        selectedRemembered = Effects.mutableStateOf(null, policy)
        composer.updateRememberedValue(selectedRemembered)
    }
    val selected = selectedRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(-775075673)
    var filterMenuRemembered = composer.rememberedValue()
    if (filterMenuRemembered == empty) {
        filterMenuRemembered = Effects.mutableStateOf(false, policy)
        composer.updateRememberedValue(filterMenuRemembered)
    }
    val filterMenuOpen = filterMenuRemembered as StateHolder
    composer.end(false)
    val placeList = places.value as List<*>
    val filterValue = filter.value as String?
    composer.startReplaceableGroup(-775073730)
    // The visible list is rebuilt only when the place list or filter value differs from the last
    // pass; or does not short-circuit, so both changed calls always run.
    val inputsChanged = composer.changed(placeList) or composer.changed(filterValue)
    var visibleRemembered = composer.rememberedValue()
    if (inputsChanged || visibleRemembered == empty) {
        val arrayList = ArrayList<Any?>()
        // Only clients with coordinates; "ALL" shows every category
        for (next in places.value as List<*>) {
            // Each element is cast to CrmClient, so the list must hold only clients.
            val client = next as CrmClient
            if (client.lat != null && client.lng != null) {
                // Example: clients A (coordinates, category X), B (no lng) and C (coordinates,
                // category Y); filter X keeps only A, filter ALL keeps A and C, and B is never
                // shown.
                if (filter.value as String? == "ALL" || client.category == filter.value as String?) {
                    arrayList.add(next)
                }
            }
        }
        visibleRemembered = arrayList
        composer.updateRememberedValue(visibleRemembered)
    }
    val visible = visibleRemembered as List<*>
    composer.end(false)
    composer.startReplaceableGroup(-775068083)
    var mapRemembered = composer.rememberedValue()
    if (mapRemembered == empty) {
        // Built once with MAPNIK tiles, multi-touch, zoom 12 and a fixed starting center; these
        // settings apply only on the first pass, and the same view is reused afterwards.
        val mapView = MapView(context)
        mapRemembered = mapView
        mapView.setTileSource(TileSourceFactory.MAPNIK)
        mapView.setMultiTouchControls(true)
        mapView.controller.setZoom(12.0)
        mapView.controller.setCenter(GeoPoint(41.7151, 44.8271))
        composer.updateRememberedValue(mapRemembered)
    }
    val mapView = mapRemembered as MapView
    composer.end(false)
    // Keyed on the lifecycle owner, so a new key is presented only when a different owner is
    // provided; the effect receives that owner and the map view.
    Effects.disposableEffect(lifecycleOwner, DispatchLambda(lifecycleOwner, 26, mapView), composer)
    // Location updates are requested only when the result is true, using the context, map view,
    // view model, strings and location state.
    val permissionLauncher = ActivityResults.rememberLauncher(Z_2(2), { granted: Any? ->
        if (granted as Boolean) {
            requestLocationUpdates(context, mapView, vm, strings, myLocation)
        }
    }, composer, 8)
    val actions = MapScreenContent(strings, filter, context, permissionLauncher, mapView, vm, myLocation, scope, filterMenuOpen, markers, centered)
    // The title counts filtered clients: with 3 visible it reads the map title, two spaces, 3, a
    // space and the count label.
    ScreenLayout.screen(
        strings.map.title + "  " + visible.size + " " + strings.map.countLabel,
        ComposableLambdaFactory.composableLambda(composer, -2013687504, actions),
        null,
        ComposableLambdaFactory.composableLambda(composer, 1975619853, PasskeyCardContent(visible, mapView, strings, navigation, markers, selected, myLocation, centered)),
        composer,
        3120,
        4,
    )
    // The dialog is composed only while a marker is selected; its dismiss handler, built with the
    // selection state, is remembered in its own group inside this branch.
    val selectedValue = selected.value as SelectedMarker?
    if (selectedValue != null) {
        composer.startReplaceableGroup(1341244508)
        var dismissRemembered = composer.rememberedValue()
        if (dismissRemembered == empty) {
            dismissRemembered = DismissHandler(12, selected)
            composer.updateRememberedValue(dismissRemembered)
        }
        val onDismiss = dismissRemembered as () -> Unit
        composer.end(false)
        AlertDialogs.show(
            onDismiss,
            ComposableLambdaFactory.composableLambda(composer, 1365489167, SelectedMarkerButtons(selectedValue, scope, selected, vm, navigation, strings)),
            null,
            ComposableLambdaFactory.composableLambda(composer, -137609139, SectionLambda2(selected, strings, 11)),
            null,
            ComposableLambdaFactory.composableLambda(composer, -1640707445, TextLineContent(selectedValue, 0)),
            ComposableLambdaFactory.composableLambda(composer, 1902710698, TextLineContent(selectedValue, 1)),
            null,
            0L,
            0L,
            0L,
            0L,
            0.0f,
            null,
            composer,
            1772598,
            0,
            16276,
        )
    }
    // A non-null restart scope gets a ScreenCallbacks block holding vm, navigation and changed.
    val restartScope = composer.endRestartGroup() ?: return
    restartScope.block = ScreenCallbacks(vm, navigation, changed, 3)
}

/**
 * Shows items in a surface after sorting them with ButtonSortComparator given myLatLon; the sorted
 * list is remembered and rebuilt only when the inputs change.
 */
fun ResultList(
    items: List<Any?>,
    myLatLon: Pair<Double, Double>?,
    strings: Strings?,
    navigation: ClientNavigation?,
    onDismiss: (() -> Unit)?,
    modifier: ElementModifier?,
    composer: ComposeSession,
    changed: Int,
) {
    composer.startRestartGroup(-1460033380)
    composer.startReplaceableGroup(1545450459)
    // items is always compared. myLatLon goes through composer.changed only when (changed and
    // 0x70) xor 0x30 exceeds 32; otherwise it counts as changed when changed and 0x30 equals 32.
    // For changed 0 the value is 48, so the comparison runs; for 0x20 it is 16, so no comparison,
    // but 0x20 and 0x30 is 32, so it counts as changed; for 0x10 both tests fail.
    val inputsChanged = composer.changed(items) or
        ((changed and 0x70 xor 0x30) > 32 && composer.changed(myLatLon) || changed and 0x30 == 32)
    var sortedRemembered = composer.rememberedValue()
    if (inputsChanged || sortedRemembered == Slots.EMPTY) {
        // sortedWith returns a new list and its sort is stable, so items keeps the caller's order
        // and equal items keep their relative order.
        sortedRemembered = items.sortedWith(ButtonSortComparator(0, myLatLon))
        composer.updateRememberedValue(sortedRemembered)
    }
    val sorted = sortedRemembered as List<*>
    composer.end(false)
    Surfaces.surface(
        c_2.f(c_2.c(modifier, 1.0f), 0.0f, 280.0f, 1),
        null,
        AppColors.panel,
        0L,
        0.0f,
        8.0f,
        null,
        ComposableLambdaFactory.composableLambda(composer, 462999671, MapScreenContentItems(sorted, strings, onDismiss, navigation, myLatLon, 2)),
        composer,
        12779904,
        90,
    )
    // A non-null restart scope gets a ResultListRestart block holding every argument.
    val restartScope = composer.endRestartGroup() ?: return
    restartScope.block = ResultListRestart(items, myLatLon, strings, navigation, onDismiss, modifier, changed)
}

/**
 * A text button and a dropdown share one remembered Boolean flag, passed to the button's click
 * handler, the dropdown's dismiss handler and its content; the dropdown's expanded value is read
 * from that flag.
 */
fun MessageDialog(label: String?, strings: Strings?, onSelect: ((Any?) -> Unit)?, composer: ComposeSession, changed: Int) {
    composer.startRestartGroup(-1859450796)
    composer.startReplaceableGroup(1296560078)
    var menuRemembered = composer.rememberedValue()
    val empty = Slots.EMPTY
    if (menuRemembered == empty) {
        menuRemembered = Effects.mutableStateOf(false, StatePolicy.STRUCTURAL)
        composer.updateRememberedValue(menuRemembered)
    }
    val menuOpen = menuRemembered as StateHolder
    composer.end(false)
    composer.startReplaceableGroup(733328855)
    val modifier = BaseModifier.INSTANCE
    // The button and dropdown sit in one box node aligned at top start; the node is created while
    // inserting and reused otherwise.
    val measurePolicy = BoxLayouts.measurePolicy(Alignments.TOP_START, false, composer)
    composer.startReplaceableGroup(-1323940314)
    val keyHash = composer.compoundKeyHash
    val localMap = composer.currentCompositionLocalMap()
    val factory = NodeSetters.CONSTRUCTOR
    val content = LayoutModifiers.materializerOf(modifier)
    // Nodes are built only through a NodeApplier; any other applier is reported through
    // invalidApplier and then a NullPointerException is thrown.
    if (composer.applier !is NodeApplier) {
        Effects.invalidApplier()
        throw NullPointerException()
    }
    composer.startReusableNode()
    if (composer.inserting) {
        composer.createNode(factory)
    } else {
        composer.useNode()
    }
    Effects.update(NodeSetters.SET_MEASURE_POLICY, measurePolicy, composer)
    Effects.update(NodeSetters.SET_LOCALS, localMap, composer)
    val setKeyHash = NodeSetters.SET_KEY_HASH
    // The key hash is written only for a new node or when the stored value differs from the
    // current one.
    if (composer.inserting || composer.rememberedValue() != keyHash) {
        ComposeHelpers.setKeyHash(keyHash, composer, keyHash, setKeyHash)
    }
    ComposeHelpers.startNodeContent(0, content, NodeUpdater(composer), composer, 2058660585)
    composer.startReplaceableGroup(-1191356166)
    var openRemembered = composer.rememberedValue()
    if (openRemembered == empty) {
        // Open and close handlers are remembered separately, so each keeps one instance across
        // passes while both hold the same flag.
        openRemembered = DismissHandler(14, menuOpen)
        composer.updateRememberedValue(openRemembered)
    }
    val onOpen = openRemembered as () -> Unit
    composer.end(false)
    Controls.textButton(onOpen, null, false, null, null, null, null, null, null, ComposableLambdaFactory.composableLambda(composer, -376773583, ButtonLabel(label, strings, 2)), composer, 805306374, 510)
    val expanded = menuOpen.value as Boolean
    composer.startReplaceableGroup(-1191350117)
    var closeRemembered = composer.rememberedValue()
    if (closeRemembered == empty) {
        closeRemembered = DismissHandler(15, menuOpen)
        composer.updateRememberedValue(closeRemembered)
    }
    val onClose = closeRemembered as () -> Unit
    composer.end(false)
    Controls.dropdownMenu(expanded, onClose, null, 0L, null, null, ComposableLambdaFactory.composableLambda(composer, 2088436283, DropdownMenuContent(onSelect, strings, menuOpen, 1)), composer, 1572912)
    // These four ends unwind, in reverse order, the node content group, the reusable node through
    // end(true), and the two replaceable groups opened before the node.
    composer.end(false)
    composer.end(true)
    composer.end(false)
    composer.end(false)
    // A non-null restart scope gets a ContentWrapper2 block holding label, strings, onSelect and
    // changed.
    val restartScope = composer.endRestartGroup() ?: return
    restartScope.block = ContentWrapper2(label, strings, onSelect, changed, 1)
}
