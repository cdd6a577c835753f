/*
 * Reads the stored string for an email under the current subject. It returns null when the subject
 * cannot be obtained, the load fails, or the result is blank.
 */
package app.crm

// строка из хранилища по пути users/<owner>/<email>; пустая строка или ошибка → null
private class UserLookup(
    private val repository: MenuRepository,
    private val email: String,
) {
    suspend fun lookup(): String? {
        val owner = try {
            repository.store.getSubject()
        } catch (_: Throwable) {
            null
        } ?: return null
        return try {
            repository.store.getStorageClient().load(repository.store.getBrandName(), "users/$owner/$email")
                ?.takeIf { it.isNotBlank() }
        } catch (_: Throwable) {
            Logger.w(owner, email)
            null
        }
    }
}
