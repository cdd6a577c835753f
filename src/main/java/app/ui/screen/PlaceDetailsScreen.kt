/*
 * Renders the place details screen from state that the caller owns. While isLoading is set it
 * shows a loading view. With no profile loaded it shows an empty view. Otherwise it shows the
 * profile header, a scrollable row of six tabs and the selected tab's body. Editable fields live
 * in MutableState holders passed in, so tab bodies write straight into the caller's state through
 * small remembered setter lambdas. The Google Maps tab turns the profile's stored Google place
 * JSON into a PlaceInfo, accepting either a JSON object or a JSON string, and both camelCase and
 * snake_case keys.
 */
package app.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.crm.CrmProfile
import app.model.PlaceInfo
import app.strings.AppStrings
import app.i18n.Strings
import app.ui.actions.RefreshNearbyAction
import app.ui2.ChatScreen
import app.ui.components.GoogleMapsTab
import app.ui.components.ProfileDetails
import app.ui.components.ProfileEditor
import app.ui.components.show
import app.ui.theme.TabBarColor
import app.util.firstString
import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Place details content: a loading or empty state, or the place header with a tab row
 * and the content of the selected tab.
 */
@Composable
fun PlaceDetailsScreen(
    strings: Strings,
    appStrings: AppStrings,
    shareWith: SnapshotStateList<String>,
    viewModel: CrmViewModel,
    placeId: String,
    isLoading: MutableState<Boolean>,
    placeDetails: MutableState<CrmProfile?>,
    selectedTab: MutableState<Int>,
    photos: MutableState<List<String>>,
    title: MutableState<String>,
    subtitle: MutableState<String>,
    phoneNumber: MutableState<String>,
    openingHours: MutableState<String>,
    priceLevel: MutableState<String>,
    website: MutableState<String>,
    showMap: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    reviewList: MutableState<List<String>>,
    nearbyPlaces: MutableState<List<String>>,
    pad: PaddingValues
) {
    // The caller's padding is applied to the whole column, so the header and tabs sit inside it.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize().padding(pad)
    )
    {
        // Loading is checked first, so a profile already held in placeDetails is hidden while a
        // reload is in progress.
        if (isLoading.value) {
            loading(strings.loading)
        } else {
            if (placeDetails.value == null) {
                empty()
            } else {
                // The value is read again here; the !! below relies on it not changing to null
                // between the check and this read.
                val placeDetails1 = placeDetails.value
                show(
                    profile = placeDetails1!!,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                )
                // The position in this list is the tab index matched by the when block below, so
                // reordering tabs means reordering those branches too. Index 4 uses a fixed label
                // rather than one from strings.
                val tabs = listOf(
                    strings.overviewTab,
                    strings.nearbyTab,
                    appStrings.chat.title,
                    strings.detailsTab,
                    "Google Maps",
                    strings.notesTab
                )
                ScrollableTabRow(
                    selectedTabIndex = selectedTab.value,
                    containerColor = TabBarColor,
                    edgePadding = 8.dp
                ) {
                    // A click stores the tab's index in selectedTab, which recomposes the screen
                    // with the matching branch below.
                    tabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = selectedTab.value == index,
                            onClick = { selectedTab.value = index },
                            text = { Text(tab) }
                        )
                    }
                }
                when (selectedTab.value) {
                    0 -> {
                        // remember with no keys keeps the first lambda across recompositions. It
                        // captures the photos holder itself, so if a different holder is passed in
                        // later, the lambda still writes to the first one. The same holds for the
                        // setters below.
                        val onPhotosChange = remember { { value: List<String> -> photos.value = value } }
                        val onTitleChange = remember { { value: String -> title.value = value } }
                        val onSubtitleChange = remember { { value: String -> subtitle.value = value } }
                        val onPhoneNumberChange = remember { { value: String -> phoneNumber.value = value } }
                        val onOpeningHoursChange = remember { { value: String -> openingHours.value = value } }
                        val onPriceLevelChange = remember { { value: String -> priceLevel.value = value } }
                        val onWebsiteChange = remember { { value: String -> website.value = value } }
                        // The action receives the state holders themselves, not their current
                        // values, together with the view model and strings. It is rebuilt on each
                        // recomposition of this branch.
                        val saveAction = SaveProfileAction(
                            shareWith, coroutineScope, placeDetails, showMap, photos, phoneNumber, title,
                            subtitle, openingHours, priceLevel, website, reviewList, viewModel, appStrings
                        )
                        // Null when the profile has no status; ProfileEditor gets it as is.
                        val status = placeDetails.value?.status
                        val onReviewListChange = remember { { value: List<String> -> reviewList.value = value } }
                        ProfileEditor(
                            appStrings,
                            photos.value, onPhotosChange,
                            title.value, onTitleChange,
                            subtitle.value, onSubtitleChange,
                            phoneNumber.value, onPhoneNumberChange,
                            openingHours.value, onOpeningHoursChange,
                            shareWith,
                            priceLevel.value, onPriceLevelChange,
                            website.value, onWebsiteChange,
                            showMap.value,
                            saveAction,
                            status,
                            viewModel,
                            placeId,
                            reviewList.value, onReviewListChange
                        )
                    }
                    1 -> {
                        val onNearbyPlacesChange = remember { { value: List<String> -> nearbyPlaces.value = value } }
                        // The list is passed with its setter, so updates made by
                        // ContactListUpdater land in nearbyPlaces.
                        ContactListUpdater(viewModel, placeId, nearbyPlaces.value, onNearbyPlacesChange)
                    }
                    2 -> {
                        // This is non-null in this branch because the outer check already excluded
                        // null.
                        val profile = placeDetails.value!!
                        val refresh = RefreshNearbyAction(coroutineScope, viewModel, placeId, nearbyPlaces)
                        // The setter handed to ChatScreen writes into openingHours, the same state
                        // the overview tab edits.
                        val onOpeningHoursChange = remember { { value: String -> openingHours.value = value } }
                        ChatScreen(viewModel, profile, refresh, onOpeningHoursChange)
                    }
                    3 -> {
                        ProfileDetails(viewModel, placeDetails.value!!)
                    }
                    4 -> {
                        val profile = placeDetails.value!!
                        val googlePlace = profile.googlePlace
                        // The parse label lets each early return give a null PlaceInfo instead of
                        // leaving the composable.
                        val placeInfo: PlaceInfo? = run parse@{
                            if (googlePlace == null) return@parse null
                            val json: JsonObject = if (googlePlace is JsonObject) {
                                googlePlace
                            } else {
                                // Any primitive that is not a string gives null, such as a number
                                // or JSON null. A string that does not parse to an object also
                                // gives null through runCatching; for example, "[1,2]" fails at
                                // jsonObject.
                                if (googlePlace !is JsonPrimitive || !googlePlace.isString) return@parse null
                                // The place may also be stored as a JSON string
                                runCatching { Json.parseToJsonElement(googlePlace.content).jsonObject }.getOrNull()
                                    ?: return@parse null
                            }
                            // A missing or non-array "types" gives an empty list. Elements whose
                            // content is null, such as JSON null, are dropped.
                            val types = (json["types"] as? JsonArray)
                                ?.mapNotNull { it.jsonPrimitive.contentOrNull }
                                ?: emptyList()
                            // An explicit "found" key wins, and a non-boolean value such as "yes"
                            // counts as false. Without that key, found is inferred from an id
                            // being present, so {"place_id":"abc"} gives true.
                            val found = if (json.containsKey("found")) {
                                json["found"]?.jsonPrimitive?.booleanOrNull ?: false
                            } else {
                                firstString(json, "place_id", "placeId") != null
                            }
                            // The keys here are passed as placeId then place_id, the reverse of
                            // the order in the presence test above.
                            val googlePlaceId = firstString(json, "placeId", "place_id")
                            val name = firstString(json, "name")
                            // The rating is read from the primitive's content, so both 4.5 and
                            // "4.5" give 4.5, and anything non-numeric gives null.
                            val rating = json["rating"]?.jsonPrimitive?.content?.toDoubleOrNull()
                            // The first key whose value reads as an Int wins. For example,
                            // {"ratingsTotal":12.5,"user_ratings_total":40} skips 12.5 and gives
                            // 40.
                            val ratingsTotal = listOf("ratingsTotal", "user_ratings_total")
                                .firstNotNullOfOrNull { key -> json[key]?.jsonPrimitive?.intOrNull }
                            // Three address keys are tried as fallbacks in this order.
                            val address = firstString(json, "address", "vicinity", "formatted_address")
                            val businessStatus = firstString(json, "businessStatus", "business_status")
                            PlaceInfo(found, googlePlaceId, name, rating, ratingsTotal, address, types, businessStatus)
                        }
                        // A null placeInfo reaches GoogleMapsTab when there is no stored place or
                        // it cannot be read as an object.
                        GoogleMapsTab(appStrings, placeInfo)
                    }
                    5 -> {
                        // Notes are passed from the already loaded profile together with the place
                        // id.
                        ProfileNotes(viewModel, placeId, placeDetails.value!!.notes)
                    }
                    else -> {}
                }
            }
        }
    }
}
