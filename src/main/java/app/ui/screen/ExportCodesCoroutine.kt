/*
 * Builds a JSON text from the codes plus metadata and hands it, with a millisecond-timestamped
 * file name, to UserRecordSync on the IO dispatcher. For example, codes A and B with the client
 * flow and paper label X give
 * {"codes":["A","B"],"meta":{"codeType":"client","paperSize":"X","count":2}}.
 */
package app.ui.screen

import app.crm.MenuRepository
import app.crm.UserRecordSync
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportCodesCoroutine (
    private val repository: CrmViewModel,
    private val codes: List<String>,
    private val isAdmin: MutableState<Boolean>,
    private val paperState: MutableState<FlyerSize>
) {
    
    suspend fun export() {
        val exportService = repository.resourceStore
        val flow = if (isAdmin.value) "admin" else "client"
        val paper = paperState.value.label

        val jsonCodes = codes.joinToString(",") { "\"$it\"" }

        val json = buildString {
            append("{")
            append("\"codes\":[")
            append(jsonCodes)
            append("],")
            append("\"meta\":{")
            append("\"codeType\":\"$flow\",")
            append("\"paperSize\":\"$paper\",")
            append("\"count\":${codes.size}")
            append("}")
            append("}")
        }

        val fileName = "crm-generated-codes-${System.currentTimeMillis()}.json"
        // The cast throws if storage is not a MenuRepository, before any IO work starts.
        val menuRepository = exportService.storage as MenuRepository
        // Suspends until run() returns on an IO thread.
        withContext(Dispatchers.IO) { UserRecordSync(menuRepository, fileName, json).run() }
    }
    
}
