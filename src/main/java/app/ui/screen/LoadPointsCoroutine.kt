/*
 * Searches places around the map centre through the contacts source, stores the result in the
 * shared points state and clears the loading flag. The class wraps the same call so it can be
 * started later with stored arguments.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import org.osmdroid.api.IGeoPoint

private suspend fun loadPoints(
    viewModel: CrmViewModel,
    mapCenter: IGeoPoint,
    zoom: Int,
    strings: Strings,
    points: MutableState<List<Any?>?>,
    isLoading: MutableState<Boolean>
) {
    val loaded = viewModel.contactsSource.searchPlaces(
        mapCenter.latitude, mapCenter.longitude, zoom
    )
    points.value = loaded
    isLoading.value = false
    // This reads the value just stored, so both a null and an empty result raise the nearby-empty
    // error.
    if (points.value.isNullOrEmpty()) {
        viewModel.setError(strings.map.nearbyEmpty)
    }
}

/** The class form that StartupActionLambda kind 5 and the map screen start: [radius] in metres. */
class LoadPointsCoroutine(
    private val viewModel: CrmViewModel,
    private val mapCenter: IGeoPoint,
    private val radius: Int,
    private val strings: Strings,
    private val points: MutableState<List<Any?>?>,
    private val isLoading: MutableState<Boolean>,
) {
    suspend fun run() = loadPoints(viewModel, mapCenter, radius, strings, points, isLoading)
}
