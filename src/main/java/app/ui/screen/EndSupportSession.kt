/*
 * Ends a support session on the notes source while a busy flag is shown, then logs an end
 * interaction, clears the held session and reloads the client. The cleanup sits in finally, so it
 * runs even when the remote end call throws.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState
import app.crm.CrmClient
import app.crm.CrmInteraction
import app.crm.SupportSessionRecord
import app.crm.viewmodel.CrmViewModel
import app.ui2.ClientLoader
import java.time.Instant

class EndSupportSession(
    val api: CrmViewModel,
    val client: CrmClient,
    val session: SupportSessionRecord,
    val scope: String,
    val busy: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
    val sessionHolder: MutableState<CrmClient?>,
    val sessionValue: MutableState<SupportSessionRecord?>,
) {
    suspend fun run() {
        busy.value = true
        try {
            api.notesSource.endSession(session.sessionId, session.targetOwnerId)
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message, so the shown error is
            // never null.
            errorMessage.value = e.message ?: e.toString()
        } finally {
            // A failed remote end is still logged as SUPPORT_SESSION_END and cleared locally.
            registerEnd()
            sessionValue.value = null
            busy.value = false
            ClientLoader.reload(this.api, scope, this.sessionHolder, this.sessionValue)
        }
    }
    private suspend fun registerEnd() {
        val now = Instant.now().toString()
        api.register(
            CrmInteraction(
                clientId = client.id,
                type = "SUPPORT_SESSION_END",
                summary = "session " + session.sessionId,
                occurredAt = now,
            ),
        )
    }
}
