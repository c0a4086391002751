package ch.talterio.jfw.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Access to Windows specifics: reads string values from the registry with the system's
 * {@code reg query}. On other systems there is no registry and every value is null.
 */
public final class JfwWindowsNative {

    private JfwWindowsNative() {
    }

    /**
     * @param path the registry key, e.g. HKEY_LOCAL_MACHINE\Software\...
     * @param name the value name
     * @return the value (environment references like %SystemDrive% expanded), or null if absent
     */
    public static String getString(String path, String name) {
        // os.name reads e.g. "Windows 10". Any other system stops here with null.
        if (!System.getProperty("os.name").startsWith("Windows")) {
            return null;
        }
        try {
            // Errors are merged into the output so that one stream is read and the process cannot
            // stall on a full pipe.
            Process p = new ProcessBuilder("reg", "query", path, "/v", name).redirectErrorStream(true).start();
            String value = null;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    String t = line.trim();
                    // A result line reads name, type and data, e.g. "Name    REG_SZ    text". If
                    // several lines match, the last one wins.
                    if (t.startsWith(name) && t.contains("REG_")) {
                        int type = t.indexOf("REG_");
                        int gap = t.indexOf(' ', type);
                        // No blank after the type means an empty value, so "" is returned rather
                        // than null.
                        value = gap < 0 ? "" : t.substring(gap).trim();
                    }
                }
            }
            // A failing query (key or value absent) gives null, even if a line matched.
            if (p.waitFor() != 0 || value == null) {
                return null;
            }
            // Each %NAME% of a set environment variable is replaced. References to unknown names
            // stay as they are.
            for (Map.Entry<String, String> e : System.getenv().entrySet()) {
                value = value.replace("%" + e.getKey() + "%", e.getValue());
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }
}
