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
    // The result is stored even when it is null or empty, which replaces the points shown before.
    points.value = loaded
    isLoading.value = false
    // A null result and an empty result both report noPlacesFound.
    if (points.value.isNullOrEmpty()) {
        viewModel.setError(strings.map.noPlacesFound)
    }
}
