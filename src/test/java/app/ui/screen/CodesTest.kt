/*
 * Drives the Codes entry of the More sheet against the user pool, identity, S3, storage backend
 * and CRM endpoints, which are set once per class. Asking for three codes registers each one at
 * the CRM and writes a JSON record under the user's storage folder. It also draws the codes into a
 * PDF in the cache and starts a share for it. The test then reads that PDF back, crops the first
 * QR cell from its page image and decodes it. A second test calls createCodeWithRetry directly
 * while the CRM answers 503 a set number of times. Brands.DEFAULT is swapped for a copy named
 * "data.default" pointing at the backend, and restored after the class.
 */
package app.ui.screen

import app.crm.DealRepository
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.auth2.CognitoRequests
import app.auth2.CredentialsIdentity
import app.auth2.S3Client
import app.brand.Brands
import app.client.ClientApi
import app.crm.codesApiUrl
import app.crm.createCodeWithRetry
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.selfupdate.ApiHolder
import app.stubs.CrmStandIn
import app.stubs.IdentityStandIn
import app.stubs.S3StandIn
import app.stubs.StorageBackendStandIn
import app.stubs.UserPoolStandIn
import app.testing.installRuntimeHandler
import app.testing.openFromMore
import app.testing.submitSignIn
import app.testing.textLayout
import app.ui.theme.AppColors
import com.lanmevia.support.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.stubs.PdfDocumentStandIn
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** QR codes from the More sheet: generated, registered, kept in user storage, drawn into a PDF and shared. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PdfDocumentStandIn::class])
class CodesTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)
        private val s3 = S3StandIn()
        private val identity = IdentityStandIn(s3)
        private val backend = StorageBackendStandIn(s3)
        private val defaultBrand = Brands.DEFAULT

        @JvmStatic @BeforeClass
        fun setUp() {
            installRuntimeHandler()
            CognitoRequests.endpoint = pool.endpoint
            CognitoRequests.identityEndpoint = identity.endpoint
            CredentialsIdentity.identityPoolId = identity.poolId
            S3Client.endpoint = s3.endpoint
            // The brand's name becomes the first segment of the storage keys checked below, as in
            // data.default/users/<sub>/....
            Brands.DEFAULT = defaultBrand.copy(name = "data.default", baseUrl = backend.endpoint)
            ClientApi.crmBaseUrl = crm.endpoint
            DealRepository.dealsBaseUrl = crm.endpoint
            codesApiUrl = crm.endpoint
        }

        @JvmStatic @AfterClass
        fun tearDown() {
            Brands.DEFAULT = defaultBrand
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read asks the current activity's ViewModelProvider.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * Signing out after each test makes the next one start at the sign-in form.
     */
    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    @Test
    fun generatedClientCodesAreRegisteredStoredDrawnAndShared() {
        // createdCodes belongs to the class-wide CRM object, so it is cleared to compare only this
        // run's codes.
        crm.createdCodes.clear()
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.openFromMore("Codes")
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("codes-count")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("codes-count").performTextReplacement("3")
        rule.onNodeWithTag("codes-generate").performClick()
        val app = shadowOf(rule.activity.application)
        var shared: Intent? = null
        // Polls up to 20 s for a started activity. Its EXTRA_INTENT holds the send intent with the
        // PDF's type.
        rule.waitUntil(20_000) { shared = app.nextStartedActivity; shared != null }
        val send = shared!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        // A run with no failure reads in the text colour, not the error colour.
        assertNotEquals(AppColors.error, rule.onNodeWithText("${vm.getLocaleConfig().codes.registered}: 3").textLayout().layoutInput.style.color)

        // Three distinct five-character codes, registered upper-case at /codes/create.
        val codes = crm.createdCodes.toList()
        // Three codes, none repeated.
        assertEquals(3, codes.toSet().size)
        assertTrue(codes.all { it.matches(Regex("[2-9A-HJ-NP-Z]{5}")) })
        // Kept as users/<sub>/crm-generated-codes-<ms>.json.
        val sub = runBlocking { vm.authRepository.getSubject() }
        rule.waitUntil(10_000) { s3.objects.keys.any { it.startsWith("data.default/users/$sub/crm-generated-codes-") } }
        val key = s3.objects.keys.first { it.startsWith("data.default/users/$sub/crm-generated-codes-") }
        val record = JSONObject(s3.objects.getValue(key).bytes.toString(Charsets.UTF_8))
        // The stored record lists the codes in the same order the CRM received them.
        assertEquals(codes, (0 until 3).map { record.getJSONArray("codes").getString(it) })
        assertEquals("client", record.getJSONObject("meta").getString("codeType"))
        assertEquals("A4", record.getJSONObject("meta").getString("paperSize"))
        // The PDF in the cache: its page's first cell decodes to the first code's link.
        val pdf = File(rule.activity.cacheDir, "shared_qr").listFiles()!!.single().readBytes()
        // ISO-8859-1 maps each byte to one char, so string indices below are byte offsets into the
        // PDF. The page image is the bytes after "stream\n" that follows the first /DCTDecode, up
        // to the next "\nendstream".
        val text = pdf.toString(Charsets.ISO_8859_1)
        val start = text.indexOf("/DCTDecode")
        val from = text.indexOf("stream\n", start) + 7
        val page = BitmapFactory.decodeByteArray(pdf, from, text.indexOf("\nendstream", from) - from)
        // Crops the first code's cell out of the decoded page.
        val cell = Bitmap.createBitmap(page, 36, 60, 132, 132)
        val pixels = IntArray(cell.width * cell.height).also { cell.getPixels(it, 0, cell.width, 0, 0, cell.width, cell.height) }
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(cell.width, cell.height, pixels))))
        // The decoded link is the shop's base address followed by the first registered code.
        assertEquals("https://c.shop.example/${codes[0]}", qr.text)
    }

    @Test
    fun registeringRetriesAfterA503() {
        // The CRM answers 503 once, so two attempts succeed only after a wait. The nanosecond
        // clock shows that wait lasts at least one second.
        crm.busy = 1
        val start = System.nanoTime()
        assertTrue(runBlocking { createCodeWithRetry(2, "ab3cd", ApiHolder()) })
        assertTrue(System.nanoTime() - start >= 1_000_000_000L)
        // The lower-case code is sent upper-cased.
        assertEquals("AB3CD", crm.createdCodes.last())
        crm.busy = 3
        // Three 503s against a call given 1 instead of 2 make it return false.
        assertFalse(runBlocking { createCodeWithRetry(1, "zz", ApiHolder()) })
        // Reset so later CRM calls are not answered with 503.
        crm.busy = 0
    }
}
