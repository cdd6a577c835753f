package app.ui2

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.crm.ClientPhoto
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.submitSignIn
import app.ui.screen.SubmitEntryFunction
import com.lanmevia.support.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed in from the app's start, through the client list: a client's photos, uploaded and shown. */
@RunWith(RobolectricTestRunner::class)
class ClientPhotoTest {
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)

        /** A stored photo of [clientId] (a [width] x [height] JPEG) and its entry. */
        private fun stored(clientId: String, width: Int, height: Int): JSONObject {
            // The id and key share the "old-" plus width, so each seeded photo can be told apart
            // by size.
            val key = "clients/$clientId/old-$width.jpeg"
            crm.objects[key] = jpeg(width, height)
            return JSONObject().put("id", "old-$width").put("key", key).put("takenAt", "2026-01-01T10:00:00Z")
        }

        /**
         * Encodes a solid blue bitmap as JPEG at quality 85; the size only serves to make each
         * image's bytes differ.
         */
        private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 85, it)
        }.toByteArray()

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * Counts the nodes tagged client-photo, one for each photo the page draws.
     */
    private fun photosShown() = rule.onAllNodes(hasTestTag("client-photo")).fetchSemanticsNodes().size

    /** Signs in from the start and opens [name] from the client list. */
    private fun open(name: String) {
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("clients-search").performTextInput(name)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(name) and hasSetTextAction().not()).fetchSemanticsNodes().size == 1 }
        rule.onNode(hasText(name) and hasSetTextAction().not()).performScrollTo().performClick()
        // The photos section's heading marks the client page as ready.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Visit photos")).fetchSemanticsNodes().isNotEmpty() }
    }

    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    @Test
    fun anUploadedPhotoGoesFirstAndComesBackOnThePage() {
        val id = crm.addClient(JSONObject().put("name", "Cafe Upload"))
        // The client starts with one stored photo, so the upload's position can be checked against
        // it.
        crm.clients.getValue(id).put("photos", JSONArray().put(stored(id, 40, 30)))
        open("Cafe Upload")
        rule.waitUntil(10_000) { photosShown() == 1 }
        // What the camera dialog hands on: the compressed capture and its type.
        val bytes = jpeg(30, 60)
        // Seeds the handler's list state with the photos the view model already knows, the same
        // list the dialog would pass.
        val items = mutableStateOf<List<ClientPhoto>>(vm.contactsFlow.value.first { it.id == id }.photos.orEmpty())
        // The handler is called directly with JPEG bytes and their MIME type; the two false flags
        // and the empty callback are the page state it updates.
        runBlocking { SubmitEntryFunction(vm, id, {}, mutableStateOf(false), mutableStateOf(false), items)(bytes, "image/jpeg") }
        val photos = crm.clients.getValue(id).getJSONArray("photos")
        assertEquals(2, photos.length())
        // The older photo moved to index 1, so the upload was put first.
        assertEquals("old-40", photos.getJSONObject(1).getString("id"))
        val key = photos.getJSONObject(0).getString("key")
        // The new entry's id is the key's file name without its extension.
        assertEquals(key.substringAfterLast('/').substringBeforeLast('.'), photos.getJSONObject(0).getString("id"))
        // The stored object keeps the exact bytes handed in, so the handler does not re-encode
        // them.
        assertArrayEquals(bytes, crm.objects.getValue(key))
        // The page opened again shows both, the new one read back from the store.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNode(hasText("Cafe Upload") and hasSetTextAction().not()).performScrollTo().performClick()
        rule.waitUntil(10_000) { photosShown() == 2 }
        // The cache file name is "crm-photo-" plus the key with each non-alphanumeric character
        // turned into "_": "clients/c1/a.jpeg" becomes "crm-photo-clients_c1_a_jpeg".
        assertArrayEquals(bytes, File(vm.fileCache.file, "crm-photo-" + key.replace(Regex("[^A-Za-z0-9]"), "_")).readBytes())
    }

    @Test
    fun photosAreFetchedIntoTheCacheAndAMissingOneShowsNone() {
        val id = crm.addClient(JSONObject().put("name", "Cafe Gallery"))
        // The entry's key has no object in the store, so its fetch fails.
        val missing = JSONObject().put("id", "gone").put("key", "clients/$id/gone.jpeg").put("takenAt", "2026-01-02T10:00:00Z")
        crm.clients.getValue(id).put("photos", JSONArray().put(missing).put(stored(id, 60, 20)))
        // An empty leftover of the missing photo counts as a miss, and its failed fetch removes it.
        val leftover = File(vm.fileCache.file, "crm-photo-clients_${id.replace("-", "_")}_gone_jpeg").apply { parentFile!!.mkdirs(); createNewFile() }
        open("Cafe Gallery")
        rule.waitUntil(10_000) { photosShown() == 1 }
        val cached = File(vm.fileCache.file, "crm-photo-clients_${id.replace("-", "_")}_old_60_jpeg")
        // The present photo's cache file holds exactly the stored bytes.
        assertArrayEquals(crm.objects.getValue("clients/$id/old-60.jpeg"), cached.readBytes())
        // The missing photo's fetch may end after the stored one shows.
        rule.waitUntil(10_000) { !leftover.exists() }
        // After the failed fetch finishes, still only one photo is shown.
        assertEquals(1, photosShown())
    }
}
