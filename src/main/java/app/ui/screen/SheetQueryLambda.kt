/*
 * Maps a key to its display text by casting the key to String and asking Strings.categoryLabel for
 * the label. The form uses it for option chip labels.
 */
package app.ui.screen

import app.i18n.Strings

class SheetQueryLambda(
    val resources: Strings,
    val mode: Int,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(key: Any?): Any? {
        // Every mode does the same thing, so the mode value does not change the result. A null key
        // or a key that is not a String fails the cast.
        return when (mode) {
            0 -> {
                val s = key as String
                resources.categoryLabel(s)
            }
            1 -> {
                val s = key as String
                resources.categoryLabel(s)
            }
            else -> {
                val s = key as String
                resources.categoryLabel(s)
            }
        }
    }
}
