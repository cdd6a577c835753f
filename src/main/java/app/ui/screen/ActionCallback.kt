/*
 * Packs up to five untyped slots and an integer kind into one no-argument function, so a single
 * class can serve as several different click handlers. Each constructor reorders its typed
 * arguments into the slots, and invoke casts them back according to kind. Kinds 0 to 6 change the
 * state held in the second slot and then, in most cases, launch a suspend job on the scope held in
 * the first slot. Any other kind, which the popup constructor sets to 7, updates a PopupLayout
 * instead.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.crm.CrmClient
import app.crm.CrmDeal
import app.crm.FlyerSummary
import app.crm.PlaceResult
import app.crm.viewmodel.CrmViewModel
import app.i18n.ProfileText

// One callback class for several actions; kind selects which one runs.
internal class ActionCallback private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?
) : () -> Unit {
    /**
     * Only this constructor takes kind as a parameter, so kinds 0, 1, 3 and 6 can only be built
     * through it; the caller must pass fourth and fifth values whose types match what that kind
     * casts them to.
     */
    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        viewModel: CrmViewModel,
        fourth: Any?,
        fifth: Any?,
        kind: Int
    ) : this(kind, scope, state, viewModel, fourth, fifth)

    /**
     * Stores the text in the fourth slot and the nullable client in the fifth slot, which is what
     * kind 2 reads back.
     */
    constructor(
        client: CrmClient?,
        state: MutableState<*>,
        scope: CoroutineScope,
        viewModel: CrmViewModel,
        text: String
    ) : this(2, scope, state, viewModel, text, client)

    /**
     * Stores the flyer in the fourth slot and the detail cache in the fifth slot; the state in the
     * second slot holds the selected flyer id for kind 4.
     */
    constructor(
        flyer: FlyerSummary,
        cache: SnapshotStateMap<String, *>,
        scope: CoroutineScope,
        state: MutableState<*>,
        viewModel: CrmViewModel
    ) : this(4, scope, state, viewModel, flyer, cache)

    constructor(
        place: PlaceResult,
        scope: CoroutineScope,
        state: MutableState<*>,
        viewModel: CrmViewModel,
        route: ClientRouteArgs
    ) : this(5, scope, state, viewModel, place, route)

    /**
     * The slots here hold popup, properties, layoutDirection, testTag and onDismissRequest, in
     * that order, which differs from the argument order; the else branch depends on exactly this
     * layout.
     */
    constructor(
        popup: PopupLayout,
        onDismissRequest: (() -> Unit)?,
        properties: PopupProperties,
        testTag: String,
        layoutDirection: LayoutDirection
    ) : this(7, popup, properties, layoutDirection, testTag, onDismissRequest)

    /**
     * Each branch casts the slots without checking them, so a kind paired with slot values of the
     * wrong type fails here with a ClassCastException.
     */
    override fun invoke() {
        when (kind) {
            // The flag is set to false synchronously, inside the click, before the coroutine
            // starts, so the UI sees the change at once rather than after the job runs.
            0 -> {
                (second as MutableState<Any?>).value = false
                val scope = first as CoroutineScope
                val viewModel = third as CrmViewModel
                val s = fourth as String
                val w0 = fifth as CompletionAction
                scope.launch { ConditionalInvokeCoroutine(viewModel, s, w0).invoke() }
            }
            1 -> {
                (second as MutableState<Any?>).value = false
                val d = fourth as CrmDeal
                val a = fifth as () -> Unit
                val scope = first as CoroutineScope
                val viewModel = third as CrmViewModel
                scope.launch { RunIfTrue(viewModel, d, a).invoke() }
            }
            2 -> {
                (second as MutableState<Any?>).value = null
                // The state is cleared even when the client is null, but a job is launched only
                // when a client is present.
                val client = fifth as CrmClient?
                if (client != null) {
                    val viewModel = third as CrmViewModel
                    val s = fourth as String
                    (first as CoroutineScope).launch { SubmitUpdateTask(viewModel, client, s).invoke() }
                }
            }
            // The same state is set to true and then handed to the job as a Boolean state, so it
            // acts as the in-progress flag for that job.
            3 -> {
                (second as MutableState<Any?>).value = true
                val x = second as MutableState<Boolean>
                val viewModel = third as CrmViewModel
                val u = fourth as MutableState<Any?>
                val u1 = fifth as MutableState<Any?>
                (first as CoroutineScope).launch { LoadValueSuspend(viewModel, u, u1, x).invoke() }
            }
            // Toggles the selection: when the selected id is "a" and this flyer's id is "a", the
            // selection becomes null; when the selected id is null and the flyer's id is "b", it
            // becomes "b".
            4 -> {
                val x = second as MutableState<Any?>
                val value = x.value as String?
                val l = fourth as FlyerSummary
                if (value == l.id) {
                    x.value = null
                } else {
                    val a = l.id
                    x.value = a
                    val t = fifth as SnapshotStateMap<String, *>
                    // Details are loaded only when the cache has no entry for the id, so selecting
                    // the same flyer again does not fetch its details a second time.
                    if (t.get(a) == null) {
                        val viewModel = third as CrmViewModel
                        (first as CoroutineScope).launch { LoadFlyerDetailsJob(t, l, viewModel).invoke() }
                    }
                }
            }
            5 -> {
                (second as MutableState<Any?>).value = null
                val viewModel = third as CrmViewModel
                val route = fifth as ClientRouteArgs
                val place = fourth as PlaceResult
                (first as CoroutineScope).launch { SaveLeadJob(viewModel, place, route).invoke() }
            }
            // FetchCoroutine sets this flag back to false after updateProfile returns, whether or
            // not a profile came back.
            6 -> {
                (second as MutableState<Any?>).value = true
                val x = second as MutableState<Boolean>
                val viewModel = third as CrmViewModel
                // FetchCoroutine receives the live list and copies it with toList when the job
                // runs, not at the moment of the click.
                val items = fourth as SnapshotStateList<String>
                val profile = fifth as ProfileText
                (first as CoroutineScope).launch { FetchCoroutine(viewModel, items, profile, x).invoke() }
            }
            else -> {
                // Any kind not handled above reaches this branch, and only the popup constructor
                // fills the slots in the layout this branch expects.
                val a = fifth as (() -> Unit)?
                val x = second as PopupProperties
                (first as PopupLayout).updateParameters(a, x, fourth as String, third as LayoutDirection)
            }
        }
    }
}
