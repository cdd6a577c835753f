/*
 * Builds a click action in one of two modes, fixed by which constructor is used. Mode 0 launches a
 * ProfileActionTask for a query and profile. Mode 1 turns the text in queryState into a count and
 * launches a GenerateCodesTask. The untyped fields arg and arg2 hold different types in each mode,
 * and invoke casts them according to value. Each invoke launches a new task in the given scope.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import app.crm.CrmProfile
import app.i18n.CodesStrings
import app.crm.viewmodel.CrmViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaceSearchAction : Function0<Unit> {
    /**
     * Mode tag: 0 from the query and profile constructor, 1 from the codes constructor. Only 0
     * selects the first branch of invoke.
     */
    val value: Int
    val scope: CoroutineScope
    val queryState: MutableState<String>
    val loadingState: MutableState<Boolean>
    val errorState: MutableState<String?>
    val viewModel: CrmViewModel
    /**
     * Holds the query String in mode 0 and the CodesStrings in mode 1.
     */
    val arg: Any
    val context: Context
    val resultState: MutableState<List<String>>
    /**
     * Holds the CrmProfile in mode 0 and a second result-list state in mode 1.
     */
    val arg2: Any

    constructor(
        scope: CoroutineScope,
        viewModel: CrmViewModel,
        query: String,
        profile: CrmProfile,
        context: Context,
        queryState: MutableState<String>,
        loadingState: MutableState<Boolean>,
        errorState: MutableState<String?>,
        resultState: MutableState<List<String>>
    ) {
        this.value = 0
        this.scope = scope
        this.viewModel = viewModel
        this.arg = query
        this.arg2 = profile
        this.context = context
        this.queryState = queryState
        this.loadingState = loadingState
        this.errorState = errorState
        this.resultState = resultState
    }

    constructor(
        scope: CoroutineScope,
        settings: CodesStrings,
        viewModel: CrmViewModel,
        context: Context,
        queryState: MutableState<String>,
        loadingState: MutableState<Boolean>,
        errorState: MutableState<String?>,
        resultState: MutableState<List<String>>,
        resultState2: MutableState<List<String>>
    ) {
        this.value = 1
        this.scope = scope
        this.queryState = queryState
        this.loadingState = loadingState
        this.errorState = errorState
        this.viewModel = viewModel
        this.arg = settings
        this.context = context
        this.resultState = resultState
        this.arg2 = resultState2
    }

    override fun invoke() {
        when (this.value) {
            0 -> {
                // These casts succeed only because mode 0 always stores a String in arg and a
                // CrmProfile in arg2.
                val task = ProfileActionTask(
                    this.viewModel, this.arg as String, this.arg2 as CrmProfile, this.context,
                    this.queryState, this.loadingState, this.errorState, this.resultState
                )
                this.scope.launch(block = task)
            }
            else -> run {
                // Requested count, limited to 1..200; 12 when the text is not a number
                val count = this.queryState.value.toIntOrNull()
                // For example, "500" becomes 200, "0" and "-3" become 1, and "" or "abc" become
                // 12.
                val limit = if (count != null) count.coerceIn(1, 200) else 12
                // Loading is set and any old error is cleared before the task is launched. Mode 0
                // does not touch these states here.
                this.loadingState.value = true
                this.errorState.value = null
                // arg2 is cast back to a list state because mode 1 stores resultState2 there; the
                // cast is unchecked at runtime.
                val task = GenerateCodesTask(
                    this.viewModel, limit, this.arg as CodesStrings, this.scope, this.context,
                    this.resultState, this.errorState, this.arg2 as MutableState<List<String>>, this.loadingState
                )
                this.scope.launch(block = task)
            }
        }
    }
}
