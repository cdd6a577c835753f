/*
 * Two separate stateless instances that can be told apart only by identity.
 */
package app.auth;

public final class FlagTag implements MarkerInterface {

    public static final FlagTag INSTANCE = new FlagTag();

    public static final FlagTag INSTANCE2 = new FlagTag();
}
