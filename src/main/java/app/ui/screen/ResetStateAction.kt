/*
 * Returns a callback that writes a value chosen by the variant into the shared state and then
 * calls the given function. The value is false for 0, an empty string for 1, null for 2 to 4, and
 * a fixed string for 5, 6 and every other variant.
 */
package app.ui.screen

import androidx.compose.runtime.MutableState

internal fun resetStateAction(
    variant: Int,
    registry: MutableState<Any?>,
    repository: () -> Unit
): () -> Unit = when (variant) {
    0 -> {
        {
            registry.value = false
            repository()
        }
    }
    1 -> {
        {
            registry.value = ""
            repository()
        }
    }
    2, 3, 4 -> {
        {
            registry.value = null
            repository()
        }
    }
    5 -> {
        {
            registry.value = "close"
            repository()
        }
    }
    6 -> {
        {
            registry.value = "amount"
            repository()
        }
    }
    else -> {
        {
            registry.value = "stage"
            repository()
        }
    }
}
