package ch.talterio.jfw.tools;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Finds where a class was loaded from (its jar or class folder), e.g. the program folder that
 * holds the launcher's .lax files.
 */
public final class CodeLocator {

    private final File location;

    private CodeLocator(File location) {
        this.location = location;
    }

    /**
     * Never null: a location that cannot be found or resolved falls back to the working directory
     * (user.dir).
     */
    public static CodeLocator locate(Class type) {
        try {
            // getCodeSource() is null for classes of the boot class path, and the catch below
            // covers that.
            return new CodeLocator(new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | NullPointerException | SecurityException e) {
            return new CodeLocator(new File(System.getProperty("user.dir")));
        }
    }

    /** The jar file or class folder. */
    public File getLocation() {
        return location;
    }

    /** The folder that holds the jar (or the class folder itself). */
    public String getDirectory() {
        return location.isDirectory() ? location.getPath() : location.getParent();
    }
}
