package app.ui.screen

import app.i18n.Strings

/**
 * All three modes do the same thing: the key is cast to String and localized. A non-String key
 * throws ClassCastException.
 */
class SheetQueryLambda(
    val resources: Strings,
    val mode: Int,
) : kotlin.jvm.internal.m_2(1), E8.c_2 {

    override fun invoke(key: Any?): Any? {
        return when (mode) {
            0 -> {
                val s = key as String
                resources.localize(s)
            }
            1 -> {
                val s = key as String
                resources.localize(s)
            }
            else -> {
                val s = key as String
                resources.localize(s)
            }
        }
    }
}
