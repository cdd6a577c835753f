/*
 * One callable object acts as one of two screen callbacks, chosen by callbackType. Type 0 takes a
 * Boolean: if it is true, location updates start; if not, a location-disabled error is reported.
 * Type 1 takes a LazyListScope and adds one PlaceListItem per place. Other types do nothing.
 */
package app.ui.screen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui2.requestLocationUpdates
import android.content.Context
import org.osmdroid.views.MapView
import kotlinx.coroutines.CoroutineScope

internal class ScreenCallbacks(
    private val callbackType: Int,
    private val strings: Any?,
    private val places: Any?,
    private val coroutineScope: CoroutineScope?,
    private val viewModel: CrmViewModel?,
    private val mapView: MapView?,
    private val context: Context?,
    private val isLocationDefined: MutableState<Boolean>?,
    private val onItemClick: ((Any?) -> Unit)?
) {

    /**
     * Fields that the chosen type does not use may be null. Each branch force-unwraps only the
     * fields it reads, so a missing one throws NullPointerException, and a wrongly typed argument
     * throws ClassCastException.
     */
    operator fun invoke(value: Any?): Any? {
        return when (callbackType) {
            0 -> { // onLocationUpdate
                val isLocationEnabled = value as Boolean
                val stringProvider = strings as Strings

                if (isLocationEnabled) {
                    requestLocationUpdates(
                        context!!,
                        mapView!!,
                        viewModel!!,
                        stringProvider,
                        isLocationDefined!!
                    )
                } else {
                    viewModel!!.setError(stringProvider.map.locationDisabled)
                }
            }

            1 -> { // placeList
                val lazyListScope = value as LazyListScope
                val placeList = places as List<Any?>
                val stringProvider = strings as Strings

                lazyListScope.items(placeList) { place ->
                    PlaceListItem(
                        place,
                        stringProvider,
                        onItemClick!!,
                        coroutineScope!!,
                        viewModel!!
                    )
                }
            }

            else -> Unit
        }
    }
}
