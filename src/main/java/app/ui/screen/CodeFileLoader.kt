/*
 * Generates distinct random codes, registers them through the view model and shares a PDF of their
 * QR images. Status text tracks registration, and loading is cleared before sharing.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.FlyerSize
import app.i18n.CodesStrings
import app.ui.FileShare
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeFileLoader(
    private val repo: CrmViewModel,
    private val codeCount: Int,
    private val settings: CodesStrings,
    private val scope: CoroutineScope,
    private val context: Context,
    private val useLongCodes: MutableState<Boolean>,
    private val status: MutableState<String?>,
    private val paper: MutableState<FlyerSize>,
    private val loading: MutableState<Boolean>
) {
    suspend fun load() {
        // Long mode gives 10-character codes, otherwise 5.
        val length = if (useLongCodes.value) 10 else 5
        val random = SecureRandom()
        val generated = LinkedHashSet<String>()
        // Duplicates are dropped by the set, so drawing continues until codeCount distinct codes
        // exist; a count of zero or less skips the loop.
        while (generated.size < codeCount) {
            val builder = StringBuilder()
            // Alphabet leaves out look-alike characters (0, 1, I, O)
            repeat(length) {
                // The alphabet has exactly 32 characters, so nextInt(32) reaches all of them; 5
                // characters give 32^5 = 33,554,432 combinations.
                builder.append("23456789ABCDEFGHJKLMNPQRSTUVWXYZ"[random.nextInt(32)])
            }
            generated.add(builder.toString())
        }
        val codes = generated.toList()
        status.value = settings.registering
        val result = repo.pageSize.registerCodes(codes)
        val count = result.first
        // Only a zero second value shows the registered count; anything else shows the partial
        // message.
        status.value = if (result.second == 0) settings.registered + ": $count" else settings.registerPartial
        // Launched in scope without being awaited, so this export runs alongside the QR and PDF
        // work below.
        scope.launch { ExportCodesCoroutine(repo, codes, useLongCodes, paper).export() }
        val bitmaps = withContext(Dispatchers.Default) { QrBitmapLoader(codes, repo).load() }
        val file = withContext(Dispatchers.IO) { QrPdfExporter(context, bitmaps, paper).export() }
        loading.value = false
        FileShare.share(context, file)
    }
}
