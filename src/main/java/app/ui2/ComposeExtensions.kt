/*
 * Returns the StateHolder in this context's StateHolderElement, or null when absent.
 */
package app.ui2

import app.state.StateHolder
import app.state.StateHolderElement
import kotlin.coroutines.CoroutineContext

fun CoroutineContext.getStateHolder(): StateHolder? = this[StateHolderElement.Key]?.holder
