/*
 * Lays out pre-rendered QR bitmaps in a grid over as many PDF pages as needed, printing each code
 * under its image. It then writes the document to a timestamped file in the cache directory. The
 * page size is read once from the shared paper state. Columns, cell size and rows per page all
 * derive from it, and a single index walks the codes across pages.
 */
package app.ui.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import app.crm.viewmodel.FlyerSize
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream

class QrPdfExporter(
    private val context: Context,
    private val codes: List<Pair<String, Bitmap>>,
    private val paper: MutableState<FlyerSize>
) {
    /** Generate the PDF into the cache dir and return its File. */
    fun export(): File {
        val size = paper.value
        val document = PdfDocument()
        // Wide paper gets one more column.
        val columns = if (size.w >= 800) 5 else 4
        val margin = 36f
        val doubleMargin = 2 * margin
        // For example, with a width of 595 and 4 columns, cellWidth is (595 - 72) / 4 = 130.75,
        // qrSize is 118.75 and rowHeight is 144.75.
        val cellWidth = (size.w - doubleMargin) / columns
        val qrSize = cellWidth - 12f
        val rowHeight = 16f + qrSize + 10f
        // The 30 points reserve space for the header. The count is clamped to at least 1 so that
        // every page consumes codes and the while loop ends.
        var rows = ((size.h - doubleMargin - 30f) / rowHeight).toInt()
        if (rows < 1) {
            rows = 1
        }
        val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        labelPaint.color = Color.DKGRAY
        labelPaint.textSize = 9f
        labelPaint.textAlign = Paint.Align.CENTER
        val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        headerPaint.color = Color.BLACK
        headerPaint.textSize = 14f
        var index = 0
        var pageNumber = 1
        while (index < codes.size) {
            val page = document.startPage(PdfDocument.PageInfo.Builder(size.w, size.h, pageNumber).create())
            val canvas: Canvas = page.canvas
            canvas.drawText("shop.example", margin, 50f, headerPaint)
            for (row in 0 until rows) {
                var column = 0
                while (column < columns && index < codes.size) {
                    val (code, bitmap) = codes[index]
                    val left = column * cellWidth + margin + 6f
                    // Rows start 66 points down, below the header baseline at 50.
                    val top = row * rowHeight + 66f
                    val bottom = top + qrSize
                    canvas.drawBitmap(
                        bitmap,
                        null,
                        Rect(left.toInt(), top.toInt(), (left + qrSize).toInt(), bottom.toInt()),
                        null
                    )
                    // labelPaint aligns center, so passing the image's midpoint centers the code
                    // under it.
                    canvas.drawText(code, qrSize / 2 + left, bottom + 12f, labelPaint)
                    index++
                    column++
                }
            }
            document.finishPage(page)
            pageNumber++
        }
        val fileName = "shop-codes-" + System.currentTimeMillis() + ".pdf"
        val dir = File(context.cacheDir, "shared_qr")
        dir.mkdirs()
        val file = File(dir, fileName)
        // The finally block closes the document even when writing the stream throws.
        try {
            FileOutputStream(file).use { stream ->
                document.writeTo(stream)
            }
        } finally {
            document.close()
        }
        return file
    }
}
