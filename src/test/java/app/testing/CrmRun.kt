package app.testing

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import app.auth2.CognitoRequests
import app.client.ClientApi
import app.crm.DealRepository
import app.stubs.CrmStandIn
import app.stubs.UserPoolStandIn

/**
 * A signed-in CRM run's setup: the runtime handler, then the user pool and the CRM (clients and
 * deals alike) pointed at their stand-ins. A deals endpoint left from another run would keep
 * Compose from going idle.
 */
fun pointAtCrm(pool: UserPoolStandIn, crm: CrmStandIn) {
    installRuntimeHandler()
    CognitoRequests.endpoint = pool.endpoint
    ClientApi.crmBaseUrl = crm.endpoint
    DealRepository.dealsBaseUrl = crm.endpoint
}

/** Waits until the signed-in host shows, its bottom bar's "More" tab with it. */
fun ComposeTestRule.waitForHost() {
    waitUntil(10_000) { onAllNodes(hasText("More") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
}

/** Opens the host's "More" sheet, once the host shows, and its [entry]. */
fun ComposeTestRule.openFromMore(entry: String) {
    waitForHost()
    onNode(hasText("More") and hasClickAction()).performClick()
    waitUntil(5_000) { onAllNodes(hasText(entry) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText(entry) and hasClickAction()).performClick()
}
