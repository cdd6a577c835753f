package app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import app.crm.viewmodel.CrmViewModel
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
    private val useLongCodes: MutableState<Boolean?>,
    private val status: MutableState<String?>,
    private val progress: MutableState<String?>,
    private val loading: MutableState<Boolean?>
) {
    suspend fun load() {
        // The cast throws if useLongCodes is still null, so it must be set before load runs.
        val length = if (useLongCodes.value as Boolean) 10 else 5
        val random = SecureRandom()
        val generated = LinkedHashSet<String>()
        // The set drops duplicate draws, so the loop runs until codeCount distinct codes exist;
        // draw order is kept.
        while (generated.size < codeCount) {
            val builder = StringBuilder()
            // Alphabet leaves out look-alike characters (0, 1, I, O)
            repeat(length) {
                // nextInt(32) matches the 32-character alphabet, so each character is equally
                // likely; five characters give 32^5 = 33,554,432 codes.
                builder.append("23456789ABCDEFGHJKLMNPQRSTUVWXYZ"[random.nextInt(32)])
            }
            generated.add(builder.toString())
        }
        val codes = generated.toList()
        status.value = settings.getTitle()
        val result = repo.getPageSize().registerCodes(codes)
        val count = result.first
        status.value = if (result.second == 0) settings.getRegistered() + ": $count" else settings.getRegisterPartial()
        scope.launch(block = ExportCodesCoroutine(repo, codes, useLongCodes, progress))
        val bitmaps = withContext(Dispatchers.Default, QrBitmapLoader(codes, repo))
        val file = withContext(Dispatchers.IO, QrPdfExporter(context, bitmaps, progress))
        loading.value = false
        FileShare.share(context, file)
    }
}
