/*
 * Exposes the AppConfig from a coroutine context's BootConfig element, else null.
 */
package app.ui2

import app.config.AppConfig
import app.config.BootConfig
import kotlin.coroutines.CoroutineContext

val CoroutineContext.AppConfig: AppConfig?
    get() = this[BootConfig]?.config
