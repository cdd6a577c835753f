/*
 * Wraps a Source and forwards execute, getSource, getSink and close straight to it, passing the
 * same delegate to SourceBase; the overrides add nothing beyond the forwarding.
 */
package closing

import app.passkey.model.RealHttpRequest
import base.SourceBase
import context.RequestContext
import kotlin.coroutines.CoroutineContext
import source.Source
import source.SourceHandle

class DelegatingSource(val delegate: Source) : SourceBase(delegate), Source {
    
    override suspend fun execute(context: RequestContext, request: RealHttpRequest): Any = delegate.execute(context, request)

    override fun getSource(): SourceHandle = delegate.getSource()
    override fun getSink(): CoroutineContext = delegate.getSink()

    override fun close() {
        delegate.close()
    }
}
