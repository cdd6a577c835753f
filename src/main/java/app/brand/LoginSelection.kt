package app.brand

import android.content.Context

/** The provider and brand picked on the login screen before sign-in finished. */
data class LoginSelection(val provider: AuthProvider?, val brandKey: String?) {
    companion object {
        /** Null when nothing was picked. */
        fun read(context: Context): LoginSelection? {
            val prefs = context.getSharedPreferences("login_selection", Context.MODE_PRIVATE)
            val provider = prefs.getString("provider", null)
            val brandKey = prefs.getString("brandKey", null)
            if (provider == null && brandKey == null) return null
            return LoginSelection(AuthProvider.fromWire(provider), brandKey)
        }
    }
}
