/*
 * Runs flyers and business cards from a signed-in start against the CRM endpoints. A flyer is
 * allocated in one language and its exported PDF carries the flyer's link as a QR code. It is then
 * bound to a client from the client page and opened from the flyers list, which shows its bind
 * event. A flyer already bound to another client moves only once the rebind dialog is confirmed.
 * The business card PDF's second card carries the entered website as a QR link. sharedQr waits for
 * the share, takes the newest PDF in the cache's shared_qr folder and decodes one square cropped
 * from its page image.
 */
package app.ui.screen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.crm.FlyerApiClient
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.PdfDocumentStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.submitSignIn
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lanmevia.support.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Flyers (printed, bound to a client, opened, their PDF) and the business card PDF, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PdfDocumentStandIn::class])
class FlyerTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)

        @JvmStatic @BeforeClass
        fun setUp() {
            // Sets up the runtime handler, user pool, clients and deals; the flyer API gets its
            // own URL under /flyers.
            pointAtCrm(pool, crm)
            FlyerApiClient.flyersUrl = crm.endpoint + "/flyers"
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read asks the current activity's ViewModelProvider.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives the test's cache
     * folder; it is emptied before and after each test (this class's and CodesTest's share).
     */
    @Before
    fun forgetFileRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun signOut() {
        forgetFileRoots()
        // Signs out so the next test starts at the sign-in form.
        runBlocking { vm.authRepository.signOut() }
    }

    /**
     * Waits up to 10 s for any node whose whole text is [text].
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun signIn() {
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
    }

    /** Opens [label] from the More sheet (the sheet's entry comes after a tab of that name). */
    private fun more(label: String) {
        rule.onNode(hasText("More") and hasClickAction()).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText(label) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // Matches are exact texts, and the last clickable match is the sheet's entry.
        rule.onAllNodes(hasText(label) and hasClickAction()).onLast().performClick()
    }

    /** The shared PDF's page (the stand-in's one JPEG image); the QR code in [x], [y], [size] decoded. */
    private fun sharedQr(x: Int, y: Int, size: Int): String {
        val app = shadowOf(rule.activity.application)
        var shared: Intent? = null
        // Polls up to 20 s for the share; its EXTRA_INTENT must carry a PDF.
        rule.waitUntil(20_000) { shared = app.nextStartedActivity; shared != null }
        assertEquals("application/pdf", shared!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        // Takes the newest file, in case older PDFs remain in the folder.
        val pdf = File(rule.activity.cacheDir, "shared_qr").listFiles()!!.maxBy { it.lastModified() }.readBytes()
        // ISO-8859-1 keeps one char per byte, so the indices found are byte offsets. The page
        // image runs from after "stream\n" past the first /DCTDecode up to "\nendstream".
        val text = pdf.toString(Charsets.ISO_8859_1)
        val from = text.indexOf("stream\n", text.indexOf("/DCTDecode")) + 7
        val page = BitmapFactory.decodeByteArray(pdf, from, text.indexOf("\nendstream", from) - from)
        // Crops the square of side [size] whose top-left corner is ([x], [y]) on the page.
        val cell = Bitmap.createBitmap(page, x, y, size, size)
        val pixels = IntArray(size * size).also { cell.getPixels(it, 0, size, 0, 0, size, size) }
        // A pure crop: the card's 56-point code keeps two pixels a module on the stand-in's page.
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(size, size, pixels)))
        // PURE_BARCODE tells the reader the crop holds only the code, so it skips searching the
        // image for one.
        return QRCodeReader().decode(source, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun aPrintedFlyerIsBoundToAClientOpenedAndItsPdfCarriesItsLink() {
        // addClient returns the new client's id, which the bind must later store on the flyer.
        val clientId = crm.addClient(JSONObject().put("name", "Cafe Flyer").put("status", "LEAD"))
        signIn()
        more("Flyer")
        // Picks the "ka" language before allocating, which the CRM's flyer record must then carry.
        rule.onNode(hasText("ka") and hasClickAction()).performClick()
        rule.onNodeWithTag("flyer-allocate").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("flyer-code")).fetchSemanticsNodes().isNotEmpty() }
        // The allocation created exactly one flyer at the CRM; its key is the flyer id used
        // throughout.
        val id = crm.flyers.keys.single()
        assertEquals("ka", crm.flyers.getValue(id).getString("lang"))
        // The exported PDF's QR code must encode the shop link with the flyer id followed by "c".
        rule.onNodeWithTag("flyer-export").performScrollTo().performClick()
        // The QR code stands 240 wide from 170 down, centred on the A4 page.
        assertEquals("https://shop.example/?f=${id}c", sharedQr(167, 160, 260))

        // Bound from the client page's flyers tab, which then lists it.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // Back on the client list, which shows the client added before sign-in.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Cafe Flyer")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Cafe Flyer") and hasClickAction()).performClick()
        waitFor("Main Info")
        // The page's Flyers tab may be off-screen, so it is scrolled into view first.
        rule.onNode(hasText("Flyers") and hasClickAction()).performScrollTo().performClick()
        rule.onNodeWithTag("flyer-bind-input").performTextInput(id)
        rule.onNodeWithTag("flyer-bind").performClick()
        // A bind shows this status line and then lists the flyer on the tab.
        waitFor("Flyer bound: $id")
        waitFor("Flyer № $id")
        // The CRM's flyer record now names the client.
        assertEquals(clientId, crm.flyers.getValue(id).getString("clientId"))

        // Opened from the flyers list: its meta, codes and events.
        more("Flyers")
        // The flyers list tags each row with its flyer id.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("flyer-$id")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("flyer-$id").performClick()
        waitFor("$id (flyer)")
        // The opened flyer's events include the bind just made, shown with a " · bind" suffix.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(" · bind", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aFlyerBoundToAnotherClientIsReboundOnlyOnceConfirmed() {
        val other = crm.addClient(JSONObject().put("name", "Cafe Before"))
        val clientId = crm.addClient(JSONObject().put("name", "Cafe After"))
        // A seeded flyer already bound to the other client, with one print event.
        crm.flyers["7K3M9QZ"] = JSONObject().put("id", "7K3M9QZ").put("lang", "en").put("clientId", other).put("clientName", "Cafe Before")
            .put("codes", JSONArray()).put("events", JSONArray().put(JSONObject().put("ts", "2026-01-01T10:00:00Z").put("type", "print")))
        signIn()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Cafe After")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Cafe After") and hasClickAction()).performClick()
        waitFor("Main Info")
        rule.onNode(hasText("Flyers") and hasClickAction()).performScrollTo().performClick()
        rule.onNodeWithTag("flyer-bind-input").performTextInput("7K3M9QZ")
        rule.onNodeWithTag("flyer-bind").performClick()
        // Binding a flyer that has a client asks first, naming the current client.
        waitFor("This flyer is already bound to “Cafe Before”. Rebind it to this client?")
        // Until confirmed, the CRM still has the flyer on the other client.
        assertEquals(other, crm.flyers.getValue("7K3M9QZ").getString("clientId"))
        // More than one clickable "Bind" can match, and the last one is taken.
        rule.onAllNodes(hasText("Bind") and hasClickAction()).onLast().performClick()
        waitFor("Flyer bound: 7K3M9QZ")
        // Confirming moves the flyer to the client whose page it was bound from.
        assertEquals(clientId, crm.flyers.getValue("7K3M9QZ").getString("clientId"))
    }

    @Test
    fun theBusinessCardPdfHoldsTwoCardsWithTheWebsitesQr() {
        signIn()
        more("Business Cards")
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("card-field-0")).fetchSemanticsNodes().isNotEmpty() }
        // Field 0 takes a name; field 4 takes the website, which the card's QR code turns into an
        // https link.
        rule.onNodeWithTag("card-field-0").performTextInput("Nino Beridze")
        rule.onNodeWithTag("card-field-4").performTextInput("cafe.example")
        rule.onNodeWithTag("card-export").performScrollTo().performClick()
        // The second card's QR code: 56 wide, 8 in from its bottom-right corner (423, 392).
        assertEquals("https://cafe.example", sharedQr(355, 324, 66))
    }
}
