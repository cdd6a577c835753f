/*
 * Copies one details record from the view model's repository into the state holders: it calls
 * loadDetails once, writes each field into its holder, joins tags with a comma and space (vip and
 * lead become "vip, lead", no tags an empty string), and sets loadingState to false last.
 */
package app.ui.screen

import app.viewmodel.RecordViewModel

class StateLoaderCoroutine(
    val viewModel: RecordViewModel,
    val nameState: p0.U_2,
    val companyState: p0.U_2,
    val phoneState: p0.U_2,
    val emailState: p0.U_2,
    val addressState: p0.U_2,
    val notesState: p0.U_2,
    val tagsState: p0.U_2,
    val loadingState: p0.U_2,
) : suspend (O8.y_2) -> Unit {

    override suspend fun invoke(scope: O8.y_2) {
        val repository = viewModel.repository
        val details = repository.loadDetails()
        nameState.value = details.name
        companyState.value = details.company
        phoneState.value = details.phone
        emailState.value = details.email
        addressState.value = details.address
        notesState.value = details.notes
        tagsState.value = details.tags.joinToString(", ")
        // Reached only after every field is written; if loadDetails throws, loadingState keeps its
        // earlier value.
        loadingState.value = false
    }
}
