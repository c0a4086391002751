package ch.talterio.jfw.util;

import java.io.File;

/**
 * Static helpers used by the data server (part 004).
 */
public class StaticUtil {

    protected StaticUtil() {
    }

    /** True if the text is neither null nor empty. */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** The user's home directory, ending with a file separator. */
    public static String getHomeDirectory() {
        String home = System.getProperty("user.home");
        // The separator is added only when it is missing, so a file name can be appended directly.
        return home.endsWith(File.separator) ? home : home + File.separator;
    }
}
