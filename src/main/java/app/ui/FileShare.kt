package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Shares a file from the cache through the app's FileProvider (res/xml/file_paths.xml). */
object FileShare {
    fun share(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Writes [document] to [file] and shares it. use closes the stream even if writing throws, and
     * the document is closed whether or not it could be written; a file that could not be written
     * is not shared.
     */
    fun sharePdf(context: Context, document: PdfDocument, file: File) {
        try {
            FileOutputStream(file).use { document.writeTo(it) }
        } catch (e: IOException) {
            return
        } finally {
            document.close()
        }
        share(context, file)
    }
}
