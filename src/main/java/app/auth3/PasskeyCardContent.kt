/*
 * Builds one of three Compose screen bodies from a single holder object: a passkey offer card, a
 * map with a place dialog, or a profile sharing form with an email list. Each secondary
 * constructor packs its arguments into the same nine generic slots and records which body it
 * belongs to in kind. invoke reads kind and calls the matching render method, which casts the
 * slots back to their real types. The casts only hold if each body is read from the slots in the
 * order its own constructor filled them.
 */
package app.auth3

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.crm.viewmodel.CrmViewModel
import app.i18n.MapText
import app.i18n.ProfileText
import app.passkey.PasskeyManager
import app.ui.actions.ListAction
import app.ui.callbacks.ListItemCallback
import app.ui.icons.IconComposables
import app.ui.screen.ActionCallback
import app.ui.screen.LoadingIndicator
import app.ui.screen.MapMarkerUpdater
import app.ui.screen.ShareSaveAction
import app.ui.theme.MutedText
import app.ui2.EmailList
import app.ui2.MessageDialog
import kotlinx.coroutines.CoroutineScope
import org.osmdroid.views.MapView

/**
 * Slots are typed Any or MutableState<*> because each constructor stores different things in them,
 * so a field name says nothing about its content. kind selects the reader: 0 is the offer card, 1
 * is the map and 2 is the profile form.
 */
class PasskeyCardContent private constructor(private val kind: Int, private val subject: Any, private val secondary: Any, private val callback: Any,
    private val context: Any,
    private val flagState: MutableState<*>,
    private val textState: MutableState<*>,
    private val scope: Any,
    private val extra: Any) {

    /**
     * kind 0 slot order: subject is strings, secondary is manager, callback is onDismiss, context
     * is context, flagState is errorState, textState is loadingState, scope is scope and extra is
     * label.
     */
    constructor(
        onDismiss: () -> Unit,
        manager: PasskeyManager,
        strings: ErrorMapper,
        scope: CoroutineScope,
        context: Context,
        label: String,
        errorState: MutableState<*>,
        loadingState: MutableState<*>,
    ) : this(0, strings, manager, onDismiss, context, errorState, loadingState, scope, label)

    /**
     * kind 1 slot order: subject is places, secondary is view, callback is mapText, context is
     * onEvent, flagState is firstState, textState is secondState, scope is thirdState and extra is
     * showDialog.
     */
    constructor(
        places: List<*>,
        view: MapView,
        mapText: MapText,
        onEvent: ActionCallback,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        showDialog: MutableState<*>,
    ) : this(1, places, view, mapText, onEvent, firstState, secondState, thirdState, showDialog)

    /**
     * kind 2 slot order: subject is strings, secondary is emailState, callback is emails, context
     * is savingState, flagState is loadingState, textState is headerState, scope is scope and
     * extra is viewModel.
     */
    constructor(
        loadingState: MutableState<*>,
        strings: ProfileText,
        headerState: MutableState<*>,
        emailState: MutableState<*>,
        emails: MutableList<String>,
        savingState: MutableState<*>,
        scope: CoroutineScope,
        viewModel: CrmViewModel,
    ) : this(2, strings, emailState, emails, savingState, loadingState, headerState, scope, viewModel)

    @Composable
    private fun renderCardContent() {
        // This undoes the kind 0 packing and hands the arguments to PasskeyOfferCard in the order
        // the first secondary constructor received them. It does not use the padding.
        @Suppress("UNCHECKED_CAST")
        PasskeyOfferCard(callback as () -> Unit, secondary as PasskeyManager, subject as ErrorMapper, scope as CoroutineScope,
            context as Context, extra as String, flagState, textState)
    }

    @Composable
    private fun renderAnimatedContent(pad: PaddingValues) {
        val fill = Modifier.fillMaxSize()
        // Under kind 1, context holds onEvent, and extra holds the Boolean state that controls the
        // dialog.
        val view = secondary as MapView
        val onEvent = context as ActionCallback
        val places = subject as List<*>
        @Suppress("UNCHECKED_CAST")
        val showDialog = extra as MutableState<Boolean>
        Box(modifier = fill.padding(pad)) {
            // The factory returns the MapView that was passed in rather than creating a new one.
            // After composition, update runs MapMarkerUpdater with the places, the callback and
            // three states; the scope slot supplies the third state here.
            AndroidView(
                factory = { view },
                modifier = fill,
                update = MapMarkerUpdater(places, onEvent, flagState, textState, scope as MutableState<*>),
            )
            // The map center is read only while the dialog is open and is taken again on each
            // recomposition. The dialog therefore gets the map's position at that moment as a
            // latitude and longitude pair.
            if (showDialog.value) {
                val mapCenter = view.mapCenter
                val center = mapCenter.latitude to mapCenter.longitude
                // Kept with remember so the dialog gets the same dismiss lambda across
                // recompositions. Setting the flag to false drops the dialog on the next
                // recomposition.
                val onDismiss = remember { { showDialog.value = false } }
                MessageDialog(
                    places,
                    center,
                    callback as MapText,
                    onEvent,
                    onDismiss,
                    Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }

    @Composable
    private fun renderCardText(pad: PaddingValues) {
        // Under kind 2, flagState holds the loading state. While it is true, only the indicator is
        // shown and none of the form slots are cast.
        if (flagState.value as Boolean) {
            LoadingIndicator()
        } else {
            val strings = subject as ProfileText
            @Suppress("UNCHECKED_CAST")
            val emailState = secondary as MutableState<String>
            @Suppress("UNCHECKED_CAST")
            val emails = callback as MutableList<String>
            @Suppress("UNCHECKED_CAST")
            val savingState = context as MutableState<Boolean>
            Column(modifier = Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
                Text(
                    strings.title,
                    color = MutedText,
                    style = MaterialTheme.typography.labelLarge,
                )
                // textState holds the header text, and it is cast to String on each recomposition.
                Text(
                    textState.value as String,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(20.dp))
                Text(strings.shareWithLabel, style = MaterialTheme.typography.labelLarge)
                Text(
                    strings.addEmail,
                    color = MutedText,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                Row {
                    OutlinedTextField(
                        value = emailState.value,
                        onValueChange = remember { { value: String -> emailState.value = value } },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text(strings.emailPlaceholder) },
                        singleLine = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    // The ListAction is remembered once, with the email list, 20 and emailState as
                    // arguments, so its instance does not change while this content stays in
                    // composition.
                    FilledTonalIconButton(onClick = remember { ListAction(emails, 20, emailState) }) {
                        Icon(Icons.Default.Add, contentDescription = strings.addEmail)
                    }
                }
                Spacer(Modifier.height(8.dp))
                EmailList(
                    modifier = Modifier.weight(1f),
                    onRemove = remember(strings) { ListItemCallback(emails, 27, strings) },
                )
                // A new ShareSaveAction is created on each recomposition from the scope, saving
                // state, view model, emails and strings. While savingState is true the button is
                // disabled and shows a small progress indicator instead of the save label.
                Button(
                    onClick = ShareSaveAction(scope as CoroutineScope, savingState, extra as CrmViewModel, emails, strings, 6),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !savingState.value,
                ) {
                    if (savingState.value) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(strings.save)
                    }
                }
            }
        }
    }

    @Composable
    operator fun invoke(pad: Any) {
        // Any kind other than 0 or 1 falls through to the profile form. pad must be PaddingValues
        // for kinds 1 and 2; kind 0 never reads it.
        when (kind) {
            0 -> renderCardContent()
            1 -> renderAnimatedContent(pad as PaddingValues)
            else -> renderCardText(pad as PaddingValues)
        }
    }
}
