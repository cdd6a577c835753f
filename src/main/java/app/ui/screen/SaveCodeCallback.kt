/*
 * Called with a saved deal and a stage value. When they differ, it stores the deal with its
 * resolved client code, unless resolution returns null, and then always calls onDone.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.CrmDeal
import app.ui.resolveClientCode

class SaveCodeCallback(
    private val resolver: CrmClient,
    private val onDone: () -> Unit,
    private val result: MutableState<Pair<CrmDeal, String>?>,
    private val mode: Int
) : ( CrmDeal, String?) -> Unit {
    
    override fun invoke(saved: CrmDeal, s: String?) {
        if (saved.stage != s) {
            resolveClientCode(saved, resolver)?.let { code ->
                result.value = Pair(saved, code)
            }
        }
        onDone()
    }
    
}
