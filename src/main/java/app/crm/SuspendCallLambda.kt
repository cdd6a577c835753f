/*
 * Suspends on the given source's poll call inside a coroutine scope.
 */
package app.crm

import app.sync.PollSource

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.SuspendCallLambda(provider: PollSource) {
    provider.poll()
}
