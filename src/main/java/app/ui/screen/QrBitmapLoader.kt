package app.ui.screen

import android.graphics.Bitmap
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.QrCodeGenerator
import java.util.ArrayList

class QrBitmapLoader(
    private val codes: List<String>,
    private val repository: CrmViewModel
) {
    /** Generate a QR bitmap for each code, skipping codes that fail to encode. */
    fun load(): List<Pair<String, Bitmap>> {
        val list = ArrayList<Pair<String, Bitmap>>()
        codes.forEach { code ->
            val b = QrCodeGenerator.encodeQr(320, "https://c.shop.example/$code")
            // Codes that fail to encode are dropped, so the result can be shorter than codes.
            if (b != null) list += code to b
        }
        return list
    }
}
