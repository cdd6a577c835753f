/*
 * IOException that also carries the HTTP status code, such as 401.
 */
package app.crm

import java.io.IOException

class ApiException(
    message: String,
    val statusCode: Int,
) : IOException(message)
