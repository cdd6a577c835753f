package app.util

import android.content.Context

/** The provider picked on the login screen (the wire name app.brand.LoginSelection reads); null when none was. */
fun readSavedType(context: Context): String? =
    context.getSharedPreferences("login_selection", Context.MODE_PRIVATE).getString("provider", null)

/** The brand key picked on the login screen, stored beside [readSavedType]. */
fun readSavedValue(context: Context): String? =
    context.getSharedPreferences("login_selection", Context.MODE_PRIVATE).getString("brandKey", null)

/** The country of the context's first locale, upper case; null when the locale names none. */
fun resolveForContext(context: Context): String? =
    context.resources.configuration.locales[0].country.takeIf(String::isNotBlank)?.uppercase()
