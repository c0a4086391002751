package ch.talterio.jfw.update;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads the update information (file {@value #UPDATE_INFO_FILE} below the update URL) for the
 * request parameters of an update check: URL, PROXY_MODE, PROXY_SERVER, PROXY_PORT (name="value").
 */
public class ConfigLoader {

    static final Logger log = Logger.getLogger("jfw.update.ConfigLoader"); // NOI18N

    /** The file on the update server that describes the newest version (product, year, version). */
    public static final String UPDATE_INFO_FILE = "updateinfo.properties"; // NOI18N

    /**
     * @return the remote properties, or null if there is no update URL or they cannot be loaded.
     */
    public static Properties loadUpdateInfo(String[] params) {
        Map<String, String> values = new HashMap<String, String>();
        for (String p : params) {
            int eq = p.indexOf('=');
            // eq > 0 skips entries without '=' and those with an empty name; a repeated name keeps
            // its last value.
            if (eq > 0) {
                // Example: PROXY_PORT = "8080" gives the key PROXY_PORT and the value 8080, with
                // one leading and one trailing quote removed.
                values.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        }
        String url = values.get("URL");
        // The text null counts as no URL.
        if (url == null || url.length() == 0 || url.equals("null")) {
            return null;
        }
        // The file name is appended as a path segment, so the URL must end in a slash.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        try {
            return new RemoteProperties(url, UPDATE_INFO_FILE, values.get("PROXY_MODE"),
                    values.get("PROXY_SERVER"), values.get("PROXY_PORT")).getProperties();
        } catch (Exception e) {
            log.info("Update-Informationen nicht lesbar: " + url + UPDATE_INFO_FILE, e); // NOI18N
            return null;
        }
    }
}
