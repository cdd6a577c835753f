/*
 * Four separate ModeTag instances with no fields and no equals, so they differ only by identity.
 */
package app.auth;

public final class ModeTag implements MarkerInterface {

    public static final ModeTag INSTANCE = new ModeTag();
    public static final ModeTag INSTANCE2 = new ModeTag();
    public static final ModeTag INSTANCE3 = new ModeTag();
    public static final ModeTag INSTANCE4 = new ModeTag();
}
