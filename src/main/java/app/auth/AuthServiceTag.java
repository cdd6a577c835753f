/*
 * Exposes one shared AuthServiceTag instance, a stateless MarkerInterface implementation.
 */
package app.auth;

public final class AuthServiceTag implements MarkerInterface {
    public static final AuthServiceTag INSTANCE = new AuthServiceTag();
}
