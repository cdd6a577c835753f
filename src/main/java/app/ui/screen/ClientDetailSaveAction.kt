/*
 * Builds a client update from screen state when invoked as a no-argument callback. It first
 * flattens the contact list into the legacy single-contact fields, then parses the location string
 * into coordinates. Finally it launches LoadSupportSession on the given scope with the updated
 * copy and every state holder. Saving is set true before the launch, and the launched block
 * receives it with the other states.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.crm.CrmClient
import app.crm.CrmContact
import app.crm.LegacyContact
import app.crm.contactValue
import app.crm.viewmodel.CrmViewModel
import app.i18n.Strings
import app.ui2.parsePair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClientDetailSaveAction(private val navController: SnapshotStateList<String>, private val scope: CoroutineScope, private val client: MutableState<CrmClient?>, private val saving: MutableState<Boolean>, private val contacts: MutableState<List<CrmContact>?>, private val location: MutableState<String?>, private val name: MutableState<String>, private val notes: MutableState<String>, private val address: MutableState<String?>, private val tag: MutableState<String?>, private val email: MutableState<String>, private val tags: MutableState<List<String>>, private val viewModel: CrmViewModel, private val strings: Strings) : Function0<Unit> {
	override fun invoke() {
		// Without a loaded client there is nothing to copy, so the action returns before touching
		// the saving flag.
		val current = client.value ?: return
		saving.value = true
		val list = contacts.value
		// Flatten the contact list into the legacy single-contact fields: the primary contact (or the first one) plus all distinct websites.
		val legacyContact = if (list != null && list.isNotEmpty()) {
			// Comparing with true makes a null isPrimary count as not primary. For example,
			// contacts [A, B(primary)] give B, and [A, B] with no flag give A.
			val primary = list.firstOrNull { it.isPrimary == true } ?: list.first()
			// LinkedHashSet drops duplicate trimmed URLs while keeping the order in which they
			// were first seen across contacts.
			val websites = LinkedHashSet<String>()
			for (contact in list) {
				for (method in contact.methods) {
					if (method.type == "website" && method.value.trim().isNotEmpty()) {
						websites.add(method.value.trim())
					}
				}
			}
			LegacyContact(primary.name, contactValue(primary, "phone"), contactValue(primary, "email"), contactValue(primary, "whatsapp"), contactValue(primary, "facebook"), contactValue(primary, "instagram"), websites.toList())
		} else {
			// A null or empty list clears every legacy field and gives no websites.
			LegacyContact(null, null, null, null, null, null, emptyList())
		}
		// The pair's first value becomes addressLat and its second becomes addressLng.
		val addressLatLng = parsePair(location.value)
		// takeIf stores blank text and empty lists as null, so an empty website set leaves
		// websiteUrl null.
		scope.launch(block = LoadSupportSession(viewModel, current.copy(name = legacyContact.name, phone = legacyContact.phone, email = legacyContact.email, whatsapp = legacyContact.whatsapp, facebook = legacyContact.facebook, instagram = legacyContact.instagram, websiteUrl = legacyContact.websites.takeIf { it.isNotEmpty() }, contacts = contacts.value, notes = name.value.takeIf { !it.isBlank() }, address = notes.value.takeIf { !it.isBlank() }, addressLat = addressLatLng.first, addressLng = addressLatLng.second, country = address.value, sector = navController.toList().takeIf { it.isNotEmpty() }, city = tag.value, district = email.value.takeIf { !it.isBlank() }, tags = tags.value.takeIf { it.isNotEmpty() }), strings, saving, navController, client, contacts, name, notes, location, address, tag, email, tags))
	}
}
