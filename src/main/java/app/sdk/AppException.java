/*
 * Unchecked client error built from a cause, a message, or both, each passed straight to the
 * smithy-kotlin ClientException superclass.
 */
package app.sdk;

public final class AppException extends aws.smithy.kotlin.runtime.ClientException {
    public AppException(Exception cause) {
        super(cause);
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
