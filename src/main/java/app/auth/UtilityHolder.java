/*
 * An empty final class with no members beyond the default constructor.
 */
package app.auth;

public final class UtilityHolder {
}
