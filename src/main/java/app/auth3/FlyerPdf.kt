/*
 * Builds a one-page A4 flyer PDF around a shop QR code and shares it. exportFlyer reads the
 * Compose states once, at call time, and does nothing while the code is null. generateFlyer does
 * the drawing, with every text line centred on the page's middle. It then writes the document to a
 * cache file named after the code and hands that file to FileShare.sharePdf.
 */
package app.auth3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import androidx.compose.runtime.MutableState
import app.crm.viewmodel.FlyerSize
import app.crm.viewmodel.QrCodeGenerator
import app.ui.FileShare
import java.io.File

/**
 * FlyerTask kind 5: the flyer PDF for the code, language and contact lines the states hold at the
 * time of the call.
 */
fun exportFlyer(
    context: Context,
    codeState: MutableState<String?>,
    langState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    websiteState: MutableState<String>,
    telegramState: MutableState<String>,
) {
    // Without a code, no flyer is built.
    val code = codeState.value
    if (code != null) {
        val qrBitmap = QrCodeGenerator.encodeQr(240, "https://shop.example/?f=${code}c")
        val lang = langState.value
        val phone = phoneState.value
        val email = emailState.value
        val website = websiteState.value
        val telegram = telegramState.value
        generateFlyer(
            code = code,
            qrBitmap = qrBitmap,
            phone = phone,
            email = email,
            website = website,
            telegram = telegram,
            context = context,
            lang = lang,
        )
    }
}

/**
 * Draws an A4 flyer with the QR code and the non-blank contact lines, writes it to the
 * cache folder and hands the file to the share sheet.
 */
internal fun generateFlyer(
    code: String,
    qrBitmap: Bitmap?,
    phone: String,
    email: String,
    website: String,
    telegram: String,
    context: Context,
    lang: String,
) {
    val size = FlyerSize.A4
    val document = PdfDocument()
    val page = document.startPage(PdfDocument.PageInfo.Builder(size.w, size.h, 1).create())
    val canvas = page.canvas
    // Every paint below uses Paint.Align.CENTER, so the x passed to drawText is the middle of the
    // text, not its left edge.
    val centerX = size.w / 2.0f

    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    titlePaint.color = Color.parseColor("#0369A1")
    titlePaint.textSize = 28.0f
    titlePaint.isFakeBoldText = true
    titlePaint.textAlign = Paint.Align.CENTER

    val contactPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    contactPaint.color = Color.DKGRAY
    contactPaint.textSize = 13.0f
    contactPaint.textAlign = Paint.Align.CENTER

    val footerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    footerPaint.color = Color.GRAY
    footerPaint.textSize = 10.0f
    footerPaint.textAlign = Paint.Align.CENTER

    canvas.drawText("shop.example", centerX, 120.0f, titlePaint)
    if (qrBitmap != null) {
        val half = 120f
        // The QR square spans 120 points either side of the centre and 170 to 410 vertically, a
        // 240 by 240 box that the bitmap is scaled into.
        canvas.drawBitmap(qrBitmap, null, Rect((centerX - half).toInt(), 170, (half + centerX).toInt(), 410), null)
    }

    var lineY = 450.0f
    // Blank contact fields are dropped without leaving gaps; four filled ones land on baselines
    // 450, 468, 486 and 504.
    for (line in listOf(phone, email, website, telegram).filter { it.isNotBlank() }) {
        canvas.drawText(line, centerX, lineY, contactPaint)
        lineY += 18.0f
    }
    canvas.drawText("#$code", centerX, size.h - 40.0f, footerPaint)
    document.finishPage(page)

    // The name depends only on the code, so exporting the same code again targets the same path.
    val fileName = "shop-flyer-$code.pdf"
    val folder = File(context.cacheDir, "shared_qr")
    folder.mkdirs()
    val file = File(folder, fileName)
    FileShare.sharePdf(context, document, file)
}
