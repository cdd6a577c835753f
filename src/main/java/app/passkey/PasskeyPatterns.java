package app.passkey;

public abstract class PasskeyPatterns {
    /**
     * Matches demo@ or demo-a1@ from the start, any case; demox@ does not.
     */
    public static final M8.h_2 demoEmailPattern = new M8.h_2("^demo(-[a-z0-9-]+)?@", M8.i_2.IGNORE_CASE);
    public static final M8.h_2 deviceEmailPattern = new M8.h_2("@devices\\.invalid$", M8.i_2.IGNORE_CASE);
}
