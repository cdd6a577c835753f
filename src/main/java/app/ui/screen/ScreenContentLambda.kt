/*
 * Renders one of two Compose layouts, chosen by an integer kind that the constructor fixes: a
 * scrolling codes form or a card for one place search result. Both layouts read and write the
 * caller's MutableState holders for text, message and loading, so the UI redraws whenever the
 * button actions change them. The form hands its chip, text and option states to
 * SubmitCodesAction. The card hands its result, strings and completion callback to
 * SavePlaceAction. Each public constructor fills only the nullable fields that its branch
 * dereferences with !!, and leaves the rest null.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.crm.PlaceSearchResult
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.SelectionOption
import app.i18n.CodesStrings
import app.i18n.Strings
import app.ui.action.ButtonContentLambda
import app.ui.action.SavePlaceAction
import app.ui.content.ProgressContentLambda
import app.ui.lambda.ItemTextLambda
import app.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope

// kind 0: form shown inside the scaffold padding; kind 1: content of a result card
class ScreenContentLambda private constructor(
    private val kind: Int,
    private val model: Any,
    private val label: String?,
    private val scope: CoroutineScope,
    private val viewModel: CrmViewModel,
    private val context: Context?,
    private val strings: Strings?,
    private val onDone: ((Any?) -> Unit)?,
    private val checkedState: MutableState<Boolean>?,
    private val textState: MutableState<String>,
    private val selectedState: MutableState<SelectionOption>?,
    private val messageState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>
) {

    /**
     * Builds the form variant (kind 0). Label, strings and onDone stay null because only the card
     * branch reads them; context, checkedState and selectedState must be supplied here.
     */
    constructor(
        scope: CoroutineScope,
        codes: CodesStrings,
        viewModel: CrmViewModel,
        context: Context,
        checkedState: MutableState<Boolean>,
        textState: MutableState<String>,
        selectedState: MutableState<SelectionOption>,
        messageState: MutableState<String?>,
        loadingState: MutableState<Boolean>
    ) : this(
        0, codes, null, scope, viewModel, context, null, null,
        checkedState, textState, selectedState, messageState, loadingState
    )

    /**
     * Builds the card variant (kind 1). Context, checkedState and selectedState stay null because
     * only the form branch reads them; strings and onDone are required instead.
     */
    constructor(
        result: PlaceSearchResult,
        label: String?,
        textState: MutableState<String>,
        messageState: MutableState<String?>,
        loadingState: MutableState<Boolean>,
        scope: CoroutineScope,
        viewModel: CrmViewModel,
        strings: Strings,
        onDone: (Any?) -> Unit
    ) : this(
        1, result, label, scope, viewModel, null, strings, onDone,
        null, textState, null, messageState, loadingState
    )

    /**
     * The receiver is typed Any so one class can serve both layouts. The form casts it to padding
     * values, while the card ignores it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(receiver: Any) {
        // Only kind 0 selects the form. Any other value, including the 1 set by the card
        // constructor, falls through to the card layout.
        when (kind) {
            0 -> {
                // The form expects the scaffold's PaddingValues; any other receiver type throws
                // ClassCastException here.
                val paddingValues = receiver as PaddingValues
                val codes = model as CodesStrings
                // Scaffold padding is applied outside the scroll viewport, and the 16dp padding
                // after verticalScroll is applied inside it, so that inner spacing scrolls along
                // with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp)
                ) {
                    Text(
                        text = codes.title,
                        color = AppColors.accent,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(
                        Modifier.height(16.dp)
                    )
                    Text(
                        text = codes.description,
                        style = MaterialTheme.typography.labelLarge
                    )
                    // Both chips mirror a single Boolean. The first is selected when it is true
                    // and the second when it is false, so exactly one is highlighted at a time,
                    // and a click only sets the value.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        FilterChip(
                            selected = checkedState!!.value,
                            onClick = {
                                checkedState!!.value = true
                            },
                            label = {
                                CodesLabelLambda(codes, 0)()
                            }
                        )
                        Spacer(
                            Modifier.width(8.dp)
                        )
                        FilterChip(
                            selected = !checkedState!!.value,
                            onClick = {
                                checkedState!!.value = false
                            },
                            label = {
                                CodesLabelLambda(codes, 1)()
                            }
                        )
                    }
                    Spacer(
                        Modifier.height(12.dp)
                    )
                    // Edits the shared text holder directly; the same holder is passed to
                    // SubmitCodesAction together with the other states.
                    TextField(
                        value = textState.value,
                        onValueChange = { newValue ->
                            textState.value = newValue
                        },
                        modifier = Modifier.width(160.dp),
                        label = {
                            CodesLabelLambda(codes, 2)()
                        },
                        singleLine = true
                    )
                    Spacer(
                        Modifier.height(12.dp)
                    )
                    Text(
                        text = codes.optionsTitle,
                        style = MaterialTheme.typography.labelLarge
                    )
                    Row {
                        // Adds one chip per SelectionOption entry, highlighted when it equals the
                        // stored option. A click replaces the stored option, so the row acts as a
                        // single choice and follows the enum's entries.
                        for (option in SelectionOption.entries) {
                            FilterChip(
                                selected = selectedState!!.value == option,
                                onClick = {
                                    selectedState!!.value = option
                                },
                                label = {
                                    ItemTextLambda(12, option)()
                                },
                                modifier = Modifier.padding(end = 6.dp)
                            )
                        }
                    }
                    // The value is copied to a local so the null check smart-casts. The error text
                    // and its spacer appear only while a message is set.
                    val message = messageState.value
                    if (message != null) {
                        Spacer(
                            Modifier.height(12.dp)
                        )
                        Text(
                            text = message,
                            color = AppColors.error
                        )
                    }
                    Spacer(
                        Modifier.height(20.dp)
                    )
                    // A new SubmitCodesAction is built on each recomposition from the same state
                    // holders. The button is disabled while loading is true, so a second submit
                    // cannot start during a running one.
                    Button(
                        onClick = SubmitCodesAction(
                            scope, codes, viewModel, context!!, textState,
                            loadingState, messageState, checkedState!!, selectedState!!
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loadingState.value
                    ) {
                        ButtonContentLambda(codes, 12, loadingState)()
                    }
                }
            }
            else -> {
                // The card ignores the receiver and draws from the PlaceSearchResult given to its
                // constructor.
                val result = model as PlaceSearchResult
                Column(
                    modifier = Modifier.padding(12.dp)
                ) {
                    Text(
                        text = result.name,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = result.address,
                        color = AppColors.accent,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The extra label line appears only when the constructor received a non-null
                    // label, and its text goes through LinkUtils.displayText.
                    if (label != null) {
                        Text(
                            text = LinkUtils.displayText(label),
                            color = AppColors.subtle,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    Spacer(
                        modifier = Modifier.height(8.dp)
                    )
                    // A multiline result gets a wrapping editor at least three lines tall; any
                    // other result gets a single-line field.
                    TextField(
                        value = textState.value,
                        onValueChange = { newValue ->
                            textState.value = newValue
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = {
                            ItemTextLambda(14, result)()
                        },
                        singleLine = !result.multiline,
                        minLines = if (result.multiline) 3 else 1
                    )
                    // Uses the same local-copy check as the form's message, but with no spacer
                    // above the error text.
                    val message = messageState.value
                    if (message != null) {
                        Text(
                            text = message,
                            color = AppColors.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(
                        modifier = Modifier.height(8.dp)
                    )
                    // Saving is enabled only when nothing is loading and the text has at least one
                    // non-whitespace character. A field of only spaces keeps the button off.
                    // onDone is forwarded so SavePlaceAction receives the completion callback.
                    Button(
                        onClick = SavePlaceAction(
                            scope, loadingState, messageState, viewModel,
                            result, strings!!, onDone!!, textState
                        ),
                        enabled = !loadingState.value && !textState.value.isBlank()
                    ) {
                        ProgressContentLambda(strings!!, loadingState, 12)()
                    }
                }
            }
        }
    }
}
