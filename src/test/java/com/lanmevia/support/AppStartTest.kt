/*
 * Starts the app as its host does and, once the sign-in screen is composed, lists every text in
 * the unmerged semantics tree, prints it, draws the window into a PNG and checks the product name
 * and the two field labels.
 */
package com.lanmevia.support

import app.testing.installRuntimeHandler
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as its host runs it: LanmeviaSupportApp.onCreate, then MainActivity. Writes a
 * picture of the screen to target/start-screen.png and prints the screen's text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        @JvmStatic @BeforeClass
        fun runtimeHandler() = installRuntimeHandler()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsSignInScreen() {
        // The submit button's tag marks the sign-in screen as composed.
        rule.waitUntil(10_000) { rule.onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        // The unmerged tree lists separately the texts that merged nodes would fold into one.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Screen text:\n" + texts.joinToString("\n"))

        val view = rule.activity.window.decorView
        // Drawing real pixels needs the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and target must exist there or opening
        // the stream throws.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertTrue(texts.contains("Brightleaf Support"))
        assertTrue(texts.contains("Email") && texts.contains("Password"))
    }
}
