package app.passkey

/** Checks that a passkey's user handle reads as a user id (sub). */
object SubjectValidator {
    private val pattern = Regex("^[A-Za-z0-9._:-]{1,128}$")

    fun isValid(sub: String): Boolean = pattern.matches(sub)
}
