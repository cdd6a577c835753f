/*
 * Saves a copy of the given client with its name replaced by title; the copy keeps every other
 * field.
 */
package app.ui.screen

import app.crm.CrmClient
import app.crm.viewmodel.CrmViewModel

internal suspend fun loadItemCoroutine(
    message: CrmViewModel,
    navController: CrmClient,
    title: String
) {
    val id = navController.id
    message.saveContact(navController.copy(name = title))
}
