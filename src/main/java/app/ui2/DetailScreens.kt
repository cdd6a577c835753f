/*
 * Builds the client detail page and the two helpers it relies on. renderDetailScreen keeps the
 * page state in remembered holders and loads the client, its contacts, notes and interactions once
 * per id. Edits, status changes and deletion go through the view model in coroutines launched from
 * the composition scope. On save, withContacts copies the primary contact into the single-value
 * fields before the client is sent. The maps tab decodes the stored place JSON with placeInfo, and
 * GoogleMapsTab shows it or a not-found text.
 */
package app.ui2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.crm.ContactLinks
import app.crm.CrmClient
import app.crm.CrmContact
import app.crm.CrmInteraction
import app.crm.GmapsData
import app.crm.findValue
import app.crm.viewmodel.CrmViewModel
import app.ui.screen.EmptyState
import app.ui.screen.ItemCardContent
import app.ui.screen.LoadingView
import app.ui.screen.RegistryScreen
import app.ui.screen.showClientDetails
import app.ui.screen.showLogInteraction
import java.time.Instant
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The client route's screen (NavRouteContent kind 1): GET /clients/{id} through the per-client
 * cache, the status menu and delete in the bar, and the tabs Main Info (notes and the contact
 * cards, saved with PUT /clients/{id}; the client's photos), Interactions (log one, history newest first), Deals (the
 * client's deals panel, Render), Accounts (link an account by its code), Google Maps (the place
 * saved with the client).
 * [onDeleted] runs once the client is deleted.
 */
@Composable
fun renderDetailScreen(viewModel: CrmViewModel, id: String, onDeleted: () -> Unit) {
    val strings = viewModel.getLocaleConfig()
    // labels narrows the locale strings to the client-edit section that most texts on this page
    // use.
    val labels = strings.clientEdit
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Loading starts true, so the first frames show LoadingView and not the not-found state while
    // client is still null.
    val loading = remember { mutableStateOf(true) }
    // A client that is still null after loading has ended shows the not-found view.
    val client = remember { mutableStateOf<CrmClient?>(null) }
    // Contacts and notes are edit buffers kept apart from client, so typing changes nothing in
    // client until a save replaces it.
    val contacts = remember { mutableStateOf<List<CrmContact>>(emptyList()) }
    val notes = remember { mutableStateOf("") }
    val interactions = remember { mutableStateOf<List<CrmInteraction>>(emptyList()) }
    // The index follows the order of the tabs list built below; any value past 4 falls to the
    // flyers tab.
    val tab = remember { mutableStateOf(0) }
    val confirmDelete = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // Set to true only when deleteClient reports success, which lets the effect above call
    // onDeleted.
    val deleted = remember { mutableStateOf(false) }
    // Leaves from the composition, whichever thread the delete ended on.
    if (deleted.value) LaunchedEffect(Unit) { onDeleted() }
    // Keyed on id, so a different client restarts the load and overwrites the contacts and notes
    // buffers, which drops any unsaved edits.
    LaunchedEffect(id) {
        val loaded = viewModel.fetchContact(id)
        client.value = loaded
        // The legacy phone, e-mail and social fields come folded into one primary contact.
        contacts.value = loaded?.let { ContactLinks.buildContacts(it) }.orEmpty()
        // Missing notes become an empty field, because the text field needs a non-null string.
        notes.value = loaded?.notes.orEmpty()
        interactions.value = viewModel.loadInteractions(id)
        // Loading ends only after the client and its interactions have both been loaded, one after
        // the other.
        loading.value = false
    }
    // current is the client as of this composition; the callbacks below read client.value when
    // they need the latest copy.
    val current = client.value
    // The status menu's and the deals panel's status change; it is logged, so the history reloads.
    val setStatus: (String) -> Unit = { status ->
        scope.launch {
            // The new status is sent with the current time as an ISO-8601 UTC string. Local state
            // changes only when the update returns true, so a failed update leaves the old status
            // on screen.
            if (viewModel.updateContact(id, status, Instant.now().toString())) {
                client.value = client.value?.copy(status = status)
                interactions.value = viewModel.loadInteractions(id)
            }
        }
    }
    // The title stays empty, and the status menu and delete button stay hidden, until a client has
    // loaded.
    RegistryScreen(current?.name ?: "", actions = {
        if (current != null) {
            statusSwitch(current.status, strings, setStatus)
            TextButton(onClick = { confirmDelete.value = true }, modifier = Modifier.testTag("client-delete")) { Text(labels.delete) }
        }
    }) {
        // The order of these checks matters: loading is checked before null, so a client that has
        // not arrived yet is not reported as not found.
        when {
            loading.value -> LoadingView()
            current == null -> EmptyState(labels.notFound)
            else -> Column(Modifier.fillMaxSize()) {
                // Six titles; their positions must match the branches of the when below.
                val tabs = listOf(labels.tabMain, labels.interactions, strings.deals.title, labels.tabAccounts, labels.tabGoogleMaps, labels.tabFlyers)
                ScrollableTabRow(selectedTabIndex = tab.value) {
                    tabs.forEachIndexed { index, title -> Tab(selected = tab.value == index, onClick = { tab.value = index }, text = { Text(title) }) }
                }
                when (tab.value) {
                    0 -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
                        message.value?.let { Text(it) }
                        OutlinedTextField(notes.value, { notes.value = it }, Modifier.fillMaxWidth(), label = { Text(labels.fieldNotes) })
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(labels.contactsTitle, Modifier.weight(1f))
                            // A new contact gets a random UUID id and is marked primary only when
                            // the list was empty. For example, the first contact added gets
                            // primary = true and a second one gets false.
                            TextButton(onClick = { contacts.value = contacts.value + CrmContact(java.util.UUID.randomUUID().toString(), primary = contacts.value.isEmpty()) }) { Text(labels.addContact) }
                        }
                        contacts.value.forEachIndexed { index, contact ->
                            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                // ItemCardContent receives the whole list and a setter so it can
                                // replace it. Its result is invoked with the card's scope as the
                                // receiver.
                                ItemCardContent(contact, index, { contacts.value = it }, contacts.value, labels, context)(this)
                            }
                        }
                        Button(onClick = {
                            scope.launch {
                                // The payload is built from the client as of this composition plus
                                // the edited contacts and notes.
                                val saved = viewModel.saveContact(withContacts(current, contacts.value, notes.value))
                                if (saved != null) client.value = saved
                                // A successful save clears the message shown at the top of the
                                // tab; a failed save shows saveFailed there.
                                message.value = if (saved != null) null else labels.saveFailed
                            }
                        }, modifier = Modifier.testTag("client-save")) { Text(labels.saveChanges) }
                        // The photos callback changes only the photos field of the held client.
                        ClientPhotos(viewModel, id, current.photos.orEmpty()) { photos -> client.value = client.value?.copy(photos = photos) }
                        CabinetCard(viewModel, current)
                    }
                    // A newly logged interaction is put in front, which keeps the list newest
                    // first without a reload.
                    1 -> showLogInteraction(viewModel, id, interactions.value) { interactions.value = listOf(it) + interactions.value }
                    2 -> Render(viewModel, current, { scope.launch { interactions.value = viewModel.loadInteractions(id) } }, setStatus)
                    3 -> showClientDetails(viewModel, id, current.name)
                    4 -> GoogleMapsTab(placeInfo(current.gmapsData), labels.addressNotFound)
                    else -> ClientFlyers(viewModel, current)
                }
            }
        }
    }
    // The dialog closes before the delete is launched. Leaving the page waits for the deleted
    // flag.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    scope.launch { deleted.value = viewModel.deleteClient(id) }
                }, modifier = Modifier.testTag("client-delete-confirm")) { Text(labels.delete) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text(strings.common.cancel) } },
            text = { Text(labels.confirmDelete) },
        )
    }
}

/**
 * The client with its edited contacts and notes; the primary contact (or the first) also fills
 * the legacy single-contact fields, and every contact's websites the web links.
 */
fun withContacts(client: CrmClient, contacts: List<CrmContact>, notes: String): CrmClient {
    // The first contact flagged primary wins, else the first contact, else null. For example, [A,
    // B(primary)] gives B, [A, B] with no flags gives A, and an empty list leaves every legacy
    // field null.
    val primary = contacts.firstOrNull { it.primary == true } ?: contacts.firstOrNull()
    // Website values are collected from all contacts in order, with blank ones skipped, then
    // trimmed and de-duplicated. So " a.com" and "a.com" become one entry.
    val websites = contacts.flatMap { c -> c.channels.filter { it.type == "website" && it.value.isNotBlank() }.map { it.value.trim() } }.distinct()
    // An empty website list and blank notes are stored as null rather than as empty values.
    return client.copy(
        contacts = contacts, contactName = primary?.name, phone = primary?.findValue("phone"), email = primary?.findValue("email"),
        whatsapp = primary?.findValue("whatsapp"), facebook = primary?.findValue("facebook"), instagram = primary?.findValue("instagram"),
        webLinks = websites.ifEmpty { null }, notes = notes.ifBlank { null },
    )
}

/** The Google Maps tab: the saved place's name, address, rating, types and business status, or [notFound]. */
@Composable
fun GoogleMapsTab(place: GmapsData?, notFound: String) {
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        // A missing place, or one whose found is false, shows only the notFound text.
        if (place == null || !place.found) {
            Text(notFound)
            return@Column
        }
        // Absent fields are dropped. A rating of 4.5 with 120 ratings reads "★ 4.5 (120)", and
        // without a total it reads "★ 4.5". Types are joined with ", ", and an empty list drops
        // the line.
        listOfNotNull(
            place.name, place.address,
            place.rating?.let { "\u2605 $it" + (place.ratingsTotal?.let { n -> " ($n)" } ?: "") },
            place.types.joinToString().ifEmpty { null }, place.businessStatus,
        ).forEach { Text(it) }
    }
}

/**
 * The place JSON saved with a client, as PlaceDetailsScreen's maps tab reads it: an object, or a
 * string holding one; anything else is no place.
 */
fun placeInfo(place: JsonElement?): GmapsData? {
    val json = when {
        // An object is used as is. A string is parsed, and a parse failure or a non-object result
        // gives null, as do numbers, arrays and JSON null.
        place is JsonObject -> place
        place is JsonPrimitive && place.isString -> runCatching { Json.parseToJsonElement(place.content).jsonObject }.getOrNull() ?: return null
        else -> return null
    }
    // Returns the content of the first listed key whose value is a non-null JSON primitive;
    // objects, arrays and JSON null are skipped.
    fun first(vararg keys: String) = keys.firstNotNullOfOrNull { (json[it] as? JsonPrimitive)?.contentOrNull }
    // An explicit "found" wins; without it, any place id means found.
    val found = if (json.containsKey("found")) json["found"]?.jsonPrimitive?.booleanOrNull ?: false else first("place_id", "placeId") != null
    // The rating is parsed from the primitive's text, so a number and a numeric string both work.
    // The address falls back from address to vicinity to formatted_address.
    return GmapsData(
        found, first("placeId", "place_id"), first("name"), json["rating"]?.jsonPrimitive?.content?.toDoubleOrNull(),
        listOf("ratingsTotal", "user_ratings_total").firstNotNullOfOrNull { json[it]?.jsonPrimitive?.intOrNull },
        first("address", "vicinity", "formatted_address"),
        (json["types"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
        first("businessStatus", "business_status"),
    )
}
