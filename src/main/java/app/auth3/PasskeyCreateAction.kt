package app.auth3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.passkey.PasskeyManager
import app.ui.ActivityLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The offer card's Create: registers a passkey on this device through the activity's Credential
 * Manager, then calls [onSuccess]. Without an activity only the error text is set.
 */
class PasskeyCreateAction(
    private val onSuccess: () -> Unit,
    private val manager: PasskeyManager,
    private val strings: ErrorMapper,
    private val scope: CoroutineScope,
    private val context: Context,
    private val label: String,
    private val errorState: MutableState<*>,
    private val loadingState: MutableState<*>,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val error = errorState as MutableState<String?>
        val loading = loadingState as MutableState<Boolean>
        val activity = ActivityLookup.findActivity(context)
        if (activity == null) {
            error.value = strings.notSupported
            return
        }
        loading.value = true
        error.value = null
        scope.launch { PasskeyLoginCoroutine(manager, activity, label, onSuccess, strings, error, loading) }
    }
}
