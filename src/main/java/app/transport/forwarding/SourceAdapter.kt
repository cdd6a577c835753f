/*
 * Exposes an app Source as an okio.Source by wrapping the target Buffer for each read;
 * Timeout.NONE means okio imposes no deadline.
 */
package app.transport.forwarding

import app.io.BufferWrapper
import app.io.Source
import okio.Buffer
import okio.Timeout

internal class SourceAdapter(
    private val delegate: Source
) : okio.Source {
    override fun read(
        sink: Buffer,
        byteCount: Long
    ): Long = delegate.read(BufferWrapper(sink), byteCount)

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {
        delegate.close()
    }
}
