// Stand-in for android.graphics.pdf.PdfDocument's native PDF writer, which Robolectric's host
// graphics lack (its document handle is 0): a shadow that gives each page a Canvas on a bitmap of
// the page's size and writes every page as one JPEG image (DCTDecode) in a plain PDF. Tests that
// write PDFs add it with @Config(shadows = [PdfDocumentStandIn::class]) under native graphics.
package app.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    private val pages = ArrayList<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        current = bitmap
        val page = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        page.isAccessible = true
        return page.newInstance(Canvas(bitmap), info)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += current!!
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val body = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        fun obj(text: String, stream: ByteArray? = null) {
            offsets += body.size()
            body.write("${offsets.size} 0 obj\n$text".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                body.write("\nstream\n".toByteArray()); body.write(stream); body.write("\nendstream".toByteArray())
            }
            body.write("\nendobj\n".toByteArray())
        }
        body.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, then per page: page, content, image.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] /Count ${pages.size} >>")
        pages.forEachIndexed { i, bitmap ->
            val n = 3 + 3 * i
            val (w, h) = bitmap.width to bitmap.height
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Contents ${n + 1} 0 R /Resources << /XObject << /Im0 ${n + 2} 0 R >> >> >>")
            val draw = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${draw.size} >>", draw)
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
            obj("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
        }
        val xref = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { xref.append(String.format("%010d 00000 n \n", it)) }
        xref.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n${body.size()}\n%%EOF\n")
        out.write(body.toByteArray())
        out.write(xref.toString().toByteArray())
    }

    @Implementation
    fun close() {
        pages.clear()
    }
}
