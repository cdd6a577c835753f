/*
 * Writes a JSON payload for the current subject under the key users/<subject>/<ownerId> and
 * returns whether the write succeeded. If the subject cannot be read, it returns false without
 * writing; a failed put is reported through Logger before returning false.
 */
package app.crm

class UserRecordSync(
    private val service: MenuRepository,
    private val ownerId: String,
    private val payload: String,
) {
    suspend fun run(): Boolean {
        val userId = try {
            service.store.getSubject()
        } catch (_: Throwable) {
            return false
        }
        val result = runCatching {
            service.store.getStorageClient().put(
                brandName = service.store.getBrandName(),
                key = "users/$userId/$ownerId",
                body = payload,
                contentType = "application/json",
            )
        }
        if (result.exceptionOrNull() != null) {
            Logger.report(userId, ownerId)
        }
        return result.isSuccess
    }
}
