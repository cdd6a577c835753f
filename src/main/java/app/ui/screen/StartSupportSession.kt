/*
 * Requests a manage-scope support session for the user, opens the admin portal with the handoff
 * code, and stores a session record. It then logs a start interaction carrying the expiry and
 * reloads the client. Any exception stops the remaining steps and lands in errorMessage, while
 * loading is reset in finally either way.
 */
package app.ui.screen

import android.content.Context
import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.CrmInteraction
import app.crm.SupportSessionRecord
import app.crm.viewmodel.CrmViewModel
import app.ui.UrlLauncher
import app.ui2.ClientLoader
import java.net.URLEncoder
import java.time.Instant

class StartSupportSession(
    val api: CrmViewModel,
    val userId: String,
    val info: CrmClient,
    val context: Context,
    val loading: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
    val sessionResult: MutableState<SupportSessionRecord?>,
    val sessionHolder: MutableState<CrmClient?>,
) {
    companion object {
        /** The admin portal that redeems the handoff code; a setting so runs can point it at this machine. */
        var portalUrl = "https://admin.portal.example"
    }

    suspend fun run() {
        loading.value = true
        // Clears any earlier error so only a failure from this run is shown.
        errorMessage.value = null
        try {
            val result = api.notesSource.requestSession(userId, "manage", info.name)
            val s: String = api.language.value
            // Encoding keeps characters such as & or = in the code from breaking the query string.
            val s1 = URLEncoder.encode(result.handoffCode, "UTF-8")
            // The URL is portalUrl, then the current language value as a path segment, then
            // support-session with the code, e.g. base/en/support-session?code=X.
            UrlLauncher.open(context, portalUrl + "/" + s + "/support-session?code=" + s1)
            sessionResult.value = SupportSessionRecord(result.sessionId, userId, Instant.now().toString())
            val expires =
                formatTimestamp(Instant.ofEpochSecond(result.expiresAt).toString())
            val s4 = "scope: manage, expires " + expires
            val now = Instant.now().toString()
            api.register(
                CrmInteraction(
                    clientId = info.id,
                    type = "SUPPORT_SESSION_START",
                    summary = s4,
                    occurredAt = now,
                ),
            )
            ClientLoader.reload(this.api, userId, this.sessionHolder, this.sessionResult)
        } catch (e: Exception) {
            errorMessage.value = e.message ?: e.toString()
        } finally {
            loading.value = false
        }
    }
}
