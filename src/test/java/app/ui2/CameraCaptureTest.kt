package app.ui2

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.crm.viewmodel.CrmViewModel
import app.crm.viewmodel.LoadStateValue
import app.stubs.CameraStandIn
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn
import app.testing.pointAtCrm
import app.testing.submitSignIn
import com.lanmevia.support.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Signed in from the app's start: a client's page opens the camera, and each shot is compressed, stored and shown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraStandIn::class])
class CameraCaptureTest {
    /**
     * Static, so the pool and CRM outlive each test's fresh activity, and any client a test adds
     * stays for later tests in the class.
     */
    companion object {
        private val pool = UserPoolStandIn().apply { addUser("ana@example.com", "right-pass") }
        private val crm = CrmStandIn(pool)

        @JvmStatic @BeforeClass
        fun setUp() {
            pointAtCrm(pool, crm)
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each read asks the current activity for its view model, not one cached
     * from an earlier activity.
     */
    private val vm get() = ViewModelProvider(rule.activity)[CrmViewModel::class.java]

    /**
     * Signs out after each test, because the shared pool would otherwise let the next activity
     * start already signed in.
     */
    @After
    fun signOut() = runBlocking { vm.authRepository.signOut() }

    /** Takes one shot of [width] x [height] that the sensor reports turned by [rotation]; returns the stored image. */
    private fun shoot(id: String, width: Int, height: Int, rotation: Int): Bitmap {
        // The shadowed camera hands out this bitmap paired with its rotation; a solid green fill
        // is enough because only size and format are checked.
        CameraStandIn.frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) } to rotation
        // optJSONArray gives null while the client has no photos key, so the first shot counts
        // from 0.
        val before = crm.clients.getValue(id).optJSONArray("photos")?.length() ?: 0
        rule.onNode(hasText("Shoot")).performClick()
        // Waiting for exactly one more entry means the upload finished before the key is read.
        rule.waitUntil(10_000) { (crm.clients.getValue(id).optJSONArray("photos")?.length() ?: 0) == before + 1 }
        // Index 0 is read as the shot just taken; this holds only while new photos are put at the
        // front of the list.
        val key = crm.clients.getValue(id).getJSONArray("photos").getJSONObject(0).getString("key")
        val stored = crm.objects.getValue(key)
        // WEBP on API 30 and later: RIFF....WEBP.
        assertEquals("WEBP", String(stored, 8, 4))
        // The stored image is decoded so its pixel size can be compared after rotation and
        // scaling.
        return BitmapFactory.decodeByteArray(stored, 0, stored.size)
    }

    @Test
    fun aPortraitAndALandscapeShotAreCompressedUploadedAndShown() {
        // The client is added after the activity starts but before sign-in, so the first list load
        // already includes it.
        val id = crm.addClient(JSONObject().put("name", "Cafe Camera"))
        rule.submitSignIn("ana@example.com", "right-pass")
        rule.waitUntil(10_000) { vm.loadStateFlow.value == LoadStateValue.SignedIn }
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("clients-search")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("clients-search").performTextInput("Cafe Camera")
        // The search field also holds the typed name; hasSetTextAction().not() leaves it out, and
        // a count of 1 means only the list row matched.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Cafe Camera") and hasSetTextAction().not()).fetchSemanticsNodes().size == 1 }
        rule.onNode(hasText("Cafe Camera") and hasSetTextAction().not()).performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("client-add-photo")).fetchSemanticsNodes().isNotEmpty() }
        // No permission yet: the dialog asks for it; once granted, the camera shows.
        shadowOf(rule.activity.application).denyPermissions(Manifest.permission.CAMERA)
        rule.onNodeWithTag("client-add-photo").performScrollTo().performClick()
        // The dialog's button carries the same text as the page button; excluding the
        // client-add-photo tag picks only the dialog's.
        val ask = hasText("Add photo") and hasTestTag("client-add-photo").not()
        rule.waitUntil(10_000) { rule.onAllNodes(ask).fetchSemanticsNodes().isNotEmpty() }
        // Permission is granted after the dialog shows and before its button is pressed, so the
        // button's request succeeds and the camera opens.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        rule.onNode(ask).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Shoot")).fetchSemanticsNodes().isNotEmpty() }
        // The phone held upright: a landscape sensor frame turned by 90 degrees.
        val portrait = shoot(id, 2000, 1500, 90)
        // The 2000x1500 frame turned by 90 becomes 1500x2000; scaled by 0.8 it gives 1200x1600.
        assertEquals(1200 to 1600, portrait.width to portrait.height)
        val landscape = shoot(id, 3200, 1800, 0)
        // Unturned, 3200x1800 scaled by 0.5 gives 1600x900, so both shots end with a 1600-pixel
        // long side.
        assertEquals(1600 to 900, landscape.width to landscape.height)
        // The dialog keeps its own count of shots taken while it is open.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Shots: 2")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Close")).performClick()
        // After Close, the page draws one client-photo node per stored photo, so two are expected.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("client-photo")).fetchSemanticsNodes().size == 2 }
    }
}
