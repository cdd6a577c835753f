package app.testing

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

/** Fills the sign-in screen's form with [email] and [password] and submits it, once the form shows. */
fun ComposeTestRule.submitSignIn(email: String, password: String) {
    waitUntil(10_000) { onAllNodes(hasTestTag("sign-in-submit")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithTag("sign-in-email").performTextInput(email)
    onNodeWithTag("sign-in-password").performTextInput(password)
    onNodeWithTag("sign-in-submit").performClick()
}
