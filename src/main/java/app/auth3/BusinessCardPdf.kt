/*
 * Renders a business card twice, stacked on one page of an A4 PdfDocument, and passes the finished
 * document and a fresh cache file to FileShare.sharePdf. A QR code is drawn into each copy only
 * when the card has a non-blank website. Both copies share one bitmap, one set of paints and the
 * same layout steps, so they come out identical.
 */
package app.auth3

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import app.crm.BusinessCardData
import app.crm.viewmodel.FlyerSize
import app.crm.viewmodel.QrCodeGenerator
import app.ui.FileShare
import java.io.File

/** ShareCardAction kind 3: draws the card twice on one A4 page and hands the PDF to the share sheet. */
fun shareBusinessCard(context: Context, card: BusinessCardData) {
    val website = card.website
    val qrTarget = if (!website.isBlank()) website else null
    val qrBitmap = if (qrTarget != null) {
        QrCodeGenerator.encodeQr(200, if (!qrTarget.startsWith("http")) "https://$qrTarget" else qrTarget)
    } else {
        null
    }
    val size = FlyerSize.A4
    val document = PdfDocument()
    val page = document.startPage(PdfDocument.PageInfo.Builder(size.w, size.h, 1).create())
    val canvas = page.canvas
    // Centres the 252-wide card horizontally on the page.
    val left = (size.w - 252f) / 2
    val titlePaint = Paint(1)
    titlePaint.color = -16777216
    titlePaint.textSize = 16f
    titlePaint.isFakeBoldText = true
    val bodyPaint = Paint(1)
    bodyPaint.color = -12303292
    bodyPaint.textSize = 11f
    val borderPaint = Paint(1)
    borderPaint.style = Paint.Style.STROKE
    borderPaint.color = -3355444
    // The first card spans 80 to 224; adding 168 per pass puts the second at 248 to 392, leaving a
    // 24-point gap between them.
    var top = 80f
    repeat(2) {
        val right = left + 252f
        val bottom = top + 144f
        canvas.drawRect(left, top, right, bottom, borderPaint)
        val titleBaseline = top + 24f
        val textX = left + 14f
        canvas.drawText(card.name, textX, titleBaseline, titlePaint)
        var lineY = titleBaseline + 16f
        val subtitle = card.title
        if (!subtitle.isBlank()) {
            canvas.drawText(subtitle, textX, lineY, bodyPaint)
            lineY += 16f
        }
        var detailY = lineY + 6f
        val details = listOf(card.phone, card.email, website, card.address).filter { !it.isBlank() }
        for (line in details) {
            canvas.drawText(line, textX, detailY, bodyPaint)
            detailY += 14f
        }
        if (qrBitmap != null) {
            // The bitmap is scaled into a 56-point square inset 8 points from the card's
            // bottom-right corner.
            canvas.drawBitmap(
                qrBitmap,
                null,
                Rect((right - 64f).toInt(), (bottom - 64f).toInt(), (right - 8f).toInt(), (bottom - 8f).toInt()),
                null,
            )
        }
        top += 168f
    }
    document.finishPage(page)
    // The millisecond timestamp gives each share its own file name.
    val fileName = "sampleapp-card-" + System.currentTimeMillis() + ".pdf"
    val shareDir = File(context.cacheDir, "shared_qr")
    shareDir.mkdirs()
    val file = File(shareDir, fileName)
    FileShare.sharePdf(context, document, file)
}
