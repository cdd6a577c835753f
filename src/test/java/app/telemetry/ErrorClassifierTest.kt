/*
 * Tests ErrorClassifier.classify on an IllegalStateException wrapping various causes and messages.
 * The causes cover cancellation, timeout, connection-reset text, an HTTP status given through
 * getCode, and status text in the message itself.
 */
package app.telemetry

import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Test

/** ErrorClassifier drops cancellations, transport noise and ignored HTTP statuses, and sends the rest. */
class ErrorClassifierTest {
    /**
     * Exposes an HTTP status only through getCode, used as a cause for classify.
     */
    class HttpFailure(private val status: Int) : Exception("request failed") {
        fun getCode() = status
    }

    /**
     * Wraps the cause in IllegalStateException, so the verdict depends on the cause chain and the
     * message.
     */
    private fun verdict(cause: Throwable?, message: String = "failed") =
        ErrorClassifier.classify(IllegalStateException(message, cause))

    @Test
    fun dropsNoiseAndSendsTheRest() {
        assertEquals(Verdict.SEND, verdict(null))
        assertEquals(Verdict.DROP, verdict(CancellationException()))
        assertEquals(Verdict.DROP, verdict(SocketTimeoutException()))
        assertEquals(Verdict.DROP, verdict(IOException("Connection reset")))
        assertEquals(Verdict.DROP, verdict(IOException("Connection reset by peer")))
        // An IOException without connection-reset text is sent.
        assertEquals(Verdict.SEND, verdict(IOException("disk full")))
        assertEquals(Verdict.DROP, verdict(null, "HTTP 401 Unauthorized"))
        assertEquals(Verdict.SEND, verdict(null, "HTTP 500 Internal Server Error"))
        assertEquals(Verdict.DROP, verdict(HttpFailure(408)))
        assertEquals(Verdict.SEND, verdict(HttpFailure(500)))
    }
}
