/*
 * Builds a message from a template and arguments without letting an argument's toString exception
 * escape. Each argument is first turned into a string in place in the args array: null becomes
 * "null", and a toString that throws an Exception is logged at WARNING and replaced by a
 * placeholder naming the class, identity hash and exception type. Then each "%s" is filled from
 * left to right, and any extra arguments are listed in brackets.
 */
package app.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TemplateFormatter {
    // Replaces each "%s" with the next argument; arguments left over are appended in brackets.
    public static String format(String template, Object... args) {
        int i = 0;
        while (true) {
            int length = args.length;
            if (i >= length) {
                break;
            } else {
                Object obj = args[i];
                if (obj != null) {
                    try {
                        obj = obj.toString();
                    } catch (Exception e) {
                        String string = obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
                        Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(string), e);
                        obj = new StringBuilder("<").append(string).append(" threw ").append(e.getClass().getName()).append(">").toString();
                    }
                } else {
                    obj = "null";
                }
                // This overwrites the caller's array slot with the converted string.
                args[i] = obj;
                i++;
            }
        }
        // The capacity adds 16 characters per argument as an estimate; the builder grows if that
        // is too small.
        StringBuilder sb2 = new StringBuilder(template.length() + (args.length * 16));
        int i2 = 0;
        int i3 = 0;
        while (i2 < args.length) {
            // Example: "a %s b %s" with args (1) gives "a 1 b %s", and "x %s" with args (1, 2, 3)
            // gives "x 1 [2, 3]".
            int indexOf = template.indexOf("%s", i3);
            if (indexOf != -1) {
                sb2.append(template, i3, indexOf);
                sb2.append(args[i2]);
                // Skips the two placeholder characters so the next search starts after them.
                i3 = indexOf + 2;
                i2++;
            } else {
                break;
            }
        }
        sb2.append(template, i3, template.length());
        if (i2 < args.length) {
            sb2.append(" [");
            sb2.append(args[i2]);
            for (int i4 = i2 + 1; i4 < args.length; i4++) {
                sb2.append(", ");
                sb2.append(args[i4]);
            }
            sb2.append(']');
        }
        return sb2.toString();
    }
}
