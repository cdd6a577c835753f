package app.events

import androidx.lifecycle.viewModelScope
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.ReadPreferenceTask
import kotlinx.coroutines.launch

/**
 * A click handler on the view model with one value; kind 22 (the settings screen's language
 * radios) switches the UI language to [value] and keeps it in crm_prefs for the next start.
 */
class ViewModelCallback(private val viewModel: CrmViewModel, private val kind: Int, private val value: String) : () -> Unit {
    override fun invoke() {
        when (kind) {
            22 -> {
                viewModel.language.value = value
                viewModel.viewModelScope.launch { ReadPreferenceTask(viewModel, value).run() }
            }
        }
    }
}
